package gui;

import com.demo.obfuscator.ObfuscatedSymbolRecover;
import dex.observer.ObserverStats;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Small window that greets the user after a recovery run and shows what was renamed.
 */
public class GreetingFrame extends JFrame {

    /**
     * Set once the first window has been shown; later executes only reopen the window.
     */
    public static boolean initialized = false;

    /**
     * Building the frame shows it at once. The counts are read only here, so an open window does
     * not update.
     */
    public GreetingFrame() {
        // A plugin instance is built here only to read its name for the title.
        super(new ObfuscatedSymbolRecover().getPluginInformation().getName());
        // Closing disposes only this window and leaves the host running.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanel panel = new JPanel(new GridLayout(3, 1, 5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
        panel.add(new JLabel("Hello! The obfuscated symbols have been recovered.", SwingConstants.CENTER));
        panel.add(new JLabel("Renamed classes: " + ObserverStats.renamedClasses.get(), SwingConstants.CENTER));
        panel.add(new JLabel("Renamed fields: " + ObserverStats.renamedFields.get(), SwingConstants.CENTER));
        setContentPane(panel);

        pack();
        setLocationRelativeTo(null);
        setVisible(true);
        // Set only after the window is visible. The field is a plain static with no
        // synchronisation.
        initialized = true;
    }
}
