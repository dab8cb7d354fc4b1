// Stand-in for the Vivo push SDK's com.vivo.push.IPushActionListener (push not rebuilt): the result state of a push
// action, 0 for success.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
