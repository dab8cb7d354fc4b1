/*
 * Holds a toggle's state, off by default, and its label, empty by default.
 */
package app.settings;

public class ToggleSettings {

    public boolean enabled = false;
    public String label = "";
}
