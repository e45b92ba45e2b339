// Stand-in for the game engine's runner: the base class of its extensions, to which the runner
// forwards the activity's lifecycle.
package com.jaldania.trains;

public class RunnerSocial
{
    public void onPause() {}

    public void onResume() {}
}
