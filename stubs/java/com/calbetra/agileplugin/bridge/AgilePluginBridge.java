// Stand-in for the plugin engine's host bridge object (the vendor's plugin loader is not rebuilt):
// handed to each plugin application in its info map; the plugins, which are not rebuilt, would call
// back through it.
package com.calbetra.agileplugin.bridge;

public class AgilePluginBridge {
}
