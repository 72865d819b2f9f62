// Stand-in for the crash plugin's node-request hook (the crash plugin is a host that is not
// rebuilt): the game service tells it when a node request starts.
package com.sytarix.bridge;

public interface IGetNode {

    void callGetNodeStart();
}
