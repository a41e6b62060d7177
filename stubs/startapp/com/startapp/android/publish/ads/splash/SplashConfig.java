// Stand-in for the StartApp ad SDK, which can't be had here: only the members MainActivity calls.
// It shows no splash.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {
    public enum Theme { OCEAN }

    public Theme theme;

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }
}
