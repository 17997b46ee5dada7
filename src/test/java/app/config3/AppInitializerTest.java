/*
 * Checks that ARouter's route tables are loaded in the Robolectric application. Three paths from
 * different groups are resolved with LogisticsCenter.completion and compared with their screen
 * classes, and one path is navigated from a plain activity to check that the matching screen is
 * started.
 */
package app.config3;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.teacher.pro.settings.CancelAccountActivity;
import com.wh.listen.speak.test.ListenSpeakBookController;
import com.wh.listen.talk.pro.BranoViaActivity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application start registers the route groups, so ARouter paths resolve to their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Test
    public void routeGroupsAreFound() {
        Postcard talk = ARouter.getInstance().build("/talk/booklist");
        // completion looks the path up in the loaded route tables and sets the postcard's
        // destination class, which is compared below.
        LogisticsCenter.completion(talk);
        assertEquals(BranoViaActivity.class, talk.getDestination());

        Postcard main = ARouter.getInstance().build("/main/cancelaccount");
        LogisticsCenter.completion(main);
        assertEquals(CancelAccountActivity.class, main.getDestination());

        Postcard speak = ARouter.getInstance().build("/listenspeak/booklist");
        LogisticsCenter.completion(speak);
        assertEquals(ListenSpeakBookController.class, speak.getDestination());
    }

    @Test
    public void aRouteStartsItsScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/main/cancelaccount").navigation(activity);
        // Robolectric records started intents instead of launching them, so the next started
        // intent's component names the screen the route reached.
        assertEquals(CancelAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
