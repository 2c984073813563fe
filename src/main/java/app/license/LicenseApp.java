/*
 * Desktop window that takes an account or licence code, posts it as JSON to a local HTTP service
 * and shows whether the reply counts as valid. The whole UI is built on the Swing event thread.
 * The button handler calls verifyLicense synchronously on that same thread, so the window cannot
 * repaint until the request returns or fails. A reply counts as success when the standalone word
 * valid appears anywhere in it.
 */
package app.license;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class LicenseApp {
    /**
     * Word boundaries make a reply of invalid fail, while a body such as {"status":"valid"}
     * passes.
     */
    private static final Pattern VALID_WORD = Pattern.compile("\\bvalid\\b");

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("授权验证系统");
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            frame.setSize(500, 220);
            frame.setResizable(false);
            frame.setLocationRelativeTo(null);

            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBackground(Color.WHITE);
            GridBagConstraints gbc = new GridBagConstraints();
            // One constraints object is changed before each component is added; GridBagLayout
            // copies the values at add time, so gridx, gridy and gridwidth must be set before each
            // add.
            gbc.insets = new Insets(10, 10, 10, 10);
            gbc.fill = GridBagConstraints.HORIZONTAL;

            JLabel titleLabel = new JLabel("请输入您的账号或授权码");
            titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 16));
            titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 2;
            panel.add(titleLabel, gbc);

            JTextField licenseField = new JTextField();
            licenseField.setFont(new Font("微软雅黑", Font.PLAIN, 14));
            gbc.gridy = 1;
            gbc.gridwidth = 2;
            panel.add(licenseField, gbc);

            JButton verifyButton = new JButton("验证并启动");
            verifyButton.setFont(new Font("微软雅黑", Font.BOLD, 14));
            gbc.gridy = 2;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            panel.add(verifyButton, gbc);

            JLabel statusLabel = new JLabel(" ");
            statusLabel.setFont(new Font("微软雅黑", Font.PLAIN, 13));
            statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
            gbc.gridy = 3;
            gbc.gridwidth = 2;
            panel.add(statusLabel, gbc);

            frame.setContentPane(panel);
            frame.setVisible(true);

            verifyButton.addActionListener(e -> {
                String account = licenseField.getText();
                // Empty input stops here and sends no request; text is not trimmed, so
                // whitespace-only input is sent.
                if (account == null || account.isEmpty()) {
                    statusLabel.setText("请输入授权码");
                    statusLabel.setForeground(Color.RED);
                    return;
                }

                try {
                    // Blocks the event thread for the whole request, and any IOException,
                    // connection failure included, lands in the catch below with its message
                    // shown.
                    String result = verifyLicense(account);
                    if (VALID_WORD.matcher(result).find()) {
                        statusLabel.setText("验证成功，欢迎使用！");
                        statusLabel.setForeground(new Color(0, 128, 0));
                    } else {
                        // On failure the label shows the raw response body, or HTTP followed by
                        // the status code for non-200 replies.
                        statusLabel.setText("验证失败：" + result);
                        statusLabel.setForeground(Color.RED);
                    }
                } catch (Exception ex) {
                    statusLabel.setText("连接服务器失败：" + ex.getMessage());
                    statusLabel.setForeground(Color.RED);
                }
            });
        });
    }

    private static String verifyLicense(String account) throws IOException {
        URL url = new URL("http://localhost:8080/api/license/verify");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");

        // escape backslashes and quotes so the account cannot break out of the JSON string
        String escapedAccount = account.replace("\\", "\\\\").replace("\"", "\\\"");
        // Example: the input a"b produces {"account": "a\"b"}.
        String jsonInputString = "{\"account\": \"" + escapedAccount + "\"}";
        try (OutputStream os = conn.getOutputStream()) {
            byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
            os.write(input);
        }

        // Only status 200 reads the body; any other code, for example 404, returns HTTP 404, which
        // then fails the valid-word check.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try (InputStream in = conn.getInputStream()) {
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                // Decodes with the platform default charset and joins lines with no separator, so
                // a multi-line body arrives as one string.
                return br.lines().reduce("", (acc, line) -> acc + line);
            }
        } else {
            return "HTTP " + conn.getResponseCode();
        }
    }
}
