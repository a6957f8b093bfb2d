package com.dradavio.bons_sons;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.dradavio.bons_sons.Utils.Utils;

/** The launch screen routes a first run to the onboarding and later runs to the festival. */
public class SplashActivityTest extends AppTest {

    @Test
    public void firstRunGoesToOnBoardingThenToTheFestival() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertStarts(OnBoardingActivity.class, nextStarted());

        Utils.changePreferences(org.robolectric.RuntimeEnvironment.getApplication(), "first_run", "false");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertStarts(FestivalActivity.class, nextStarted());
    }
}
