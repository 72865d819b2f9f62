package com.landaRen.sdk.webview.constants;

/**
 * Values of the in-game web page's window: the mode a page asks for in its url (win_mode or mode
 * query parameter) and the orientation handed to WebActivity ("oritentation" extra).
 */
public class Window {

    public enum WindowMode {
        FULLSCREEN("fullscreen");

        private final String value;

        WindowMode(String value) {
            this.value = value;
        }

        public String get() {
            return value;
        }
    }

    public enum WinDirection {
        PORTRAIT("portrait"),
        LANDSCAPE("landscape");

        private final String value;

        WinDirection(String value) {
            this.value = value;
        }

        public String get() {
            return value;
        }
    }
}
