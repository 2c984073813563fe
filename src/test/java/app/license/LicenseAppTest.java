/*
 * Drives the license window end to end against a local server on port 8080 that answers 403. It
 * types an account containing quotes and a backslash, clicks the button, and checks the JSON the
 * server received and the status text. A second click with an empty field must show the prompt and
 * send nothing.
 */
package app.license;

import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import testsupport.TestServer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LicenseAppTest {

    /**
     * Depth-first with each parent before its children, so the index given to find follows
     * container order.
     */
    private static Stream<Component> tree(Component c) {
        Stream<Component> children = c instanceof Container container
                ? Arrays.stream(container.getComponents()).flatMap(LicenseAppTest::tree) : Stream.empty();
        return Stream.concat(Stream.of(c), children);
    }

    private static <T> T find(JFrame frame, Class<T> type, int nth) {
        // nth counts from zero among components of the type; no such match throws
        // NoSuchElementException.
        return tree(frame.getContentPane()).filter(type::isInstance).map(type::cast).skip(nth).findFirst().orElseThrow();
    }

    @Test
    void postsTheTypedAccountAndShowsTheRefusal() throws Exception {
        List<String> received = new ArrayList<>();
        try (TestServer server = new TestServer(8080, 403, "{\"error\":\"refused\"}", received)) {
            LicenseApp.main(new String[0]);
            // The empty task queued after main lets window creation already queued on the event
            // thread finish first.
            SwingUtilities.invokeAndWait(() -> { });
            JFrame frame = (JFrame) Arrays.stream(Frame.getFrames()).filter(f -> "授权验证系统".equals(f.getTitle())).findFirst().orElseThrow();
            JTextField field = find(frame, JTextField.class, 0);
            JButton button = find(frame, JButton.class, 0);
            JLabel status = find(frame, JLabel.class, 1);
            // The quotes and backslash show that the account is escaped as a JSON string rather
            // than pasted into the body.
            String account = "team \"alpha\" \\ 7";

            SwingUtilities.invokeAndWait(() -> {
                field.setText(account);
                button.doClick();
            });
            assertEquals(account, JsonParser.parseString(received.get(0)).getAsJsonObject().get("account").getAsString());
            assertEquals("验证失败：HTTP 403", status.getText());

            SwingUtilities.invokeAndWait(() -> {
                field.setText("");
                button.doClick();
            });
            assertEquals("请输入授权码", status.getText());
            // Still one request: the empty input was refused before anything was posted.
            assertEquals(1, received.size());
            frame.dispose();
        }
    }
}
