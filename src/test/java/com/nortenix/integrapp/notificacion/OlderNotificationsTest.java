/*
 * Exercises the older notification pieces in one Robolectric test. A meal notification is posted
 * by DisplayNotification and cleared by AlarmDetails. The test then calls the appointment
 * receiver, rates the evaluation screen with a high and a low score, and runs the install-referrer
 * receiver and the timed score dialog. Each result is read through the shadow notification
 * manager, shadow pending intents or the next started activity, with the NotificacionChecks
 * helpers app, posted and target. All steps share the application's notification state.
 */
package com.nortenix.integrapp.notificacion;

import static com.nortenix.listeners.NotificacionChecks.app;
import static com.nortenix.listeners.NotificacionChecks.posted;
import static com.nortenix.listeners.NotificacionChecks.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nortenix.integrapp.CitaActivity;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.listeners.AlarmReceiverCita1;
import com.nortenix.listeners.InstallReferrerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OlderNotificationsTest {

    /** Job 34: the older notification pieces, launched or sent directly, and the older score dialog. */
    @Test
    public void olderNotificationPiecesWork() {
        ShadowNotificationManager nm = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        Intent meal = new Intent(app(), DisplayNotification.class).putExtra("NotifyID", 7).putExtra("Comida", "Desayuno");
        // DisplayNotification posts under the NotifyID extra, here 7, and finishes straight away;
        // the asserts expect the ticker text to be a fixed prefix followed by the Comida extra.
        assertTrue(Robolectric.buildActivity(DisplayNotification.class, meal).setup().get().isFinishing());
        Notification shown = nm.getNotification(7);
        assertEquals("Hora de Desayuno", shown.tickerText.toString());
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
        // target checks that a tap opens AlarmDetails and returns that intent; launching it with
        // the intent shows that opening the details removes notification 7.
        Intent tap = target(shown.contentIntent, AlarmDetails.class);
        assertTrue(Robolectric.buildActivity(AlarmDetails.class, tap).setup().get().isFinishing());
        assertNull(nm.getNotification(7));

        // The appointment receiver is called directly with an explicit intent, and its
        // notification is then read under id 791.
        new AlarmReceiverCita1().onReceive(app(), new Intent(app(), AlarmReceiverCita1.class));
        Notification cita = nm.getNotification(791);
        assertEquals("Monitor Nutricional", cita.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        target(cita.contentIntent, CitaActivity.class);
        assertTrue(shadowOf(cita.contentIntent).isImmutable());

        // Paired arrays: rating 5 must open a link on the first host and rating 3 a link on the
        // second, so both branches of the rating screen run.
        float[] stars = {5, 3};
        String[] pages = {"play.google.com", "docs.google.com"};
        for (int i = 0; i < 2; i++) {
            EvaluateActivity rate = Robolectric.buildActivity(EvaluateActivity.class).setup().get();
            assertTrue(((TextView) rate.findViewById(R.id.dafne_consejo)).getText().toString()
                    .contains(rate.getString(R.string.msg_evaluar)));
            RatingBar bar = rate.findViewById(R.id.ratingBar1);
            bar.setRating(stars[i]);
            ((ViewGroup) bar.getParent()).getChildAt(2).performClick();
            assertTrue(rate.isFinishing());
            assertEquals(pages[i], shadowOf(rate).getNextStartedActivity().getData().getHost());
        }

        // The manifest must declare InstallReferrerReceiver for this action in the app's own
        // package; only the first match is checked.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName());
        ResolveInfo declared = app().getPackageManager().queryBroadcastReceivers(referrer, 0).get(0);
        assertEquals(InstallReferrerReceiver.class.getName(), declared.activityInfo.name);
        // Counting notifications before and after the call shows that the referrer receiver posts
        // nothing.
        int before = posted().size();
        new InstallReferrerReceiver().onReceive(app(), referrer);
        assertEquals(before, posted().size());

        EvaluateActivity host = Robolectric.buildActivity(EvaluateActivity.class).setup().get();
        new ScoreDialog().showDialog(host, 0, "Lo hiciste, ¡muy bien!", 1);
        Dialog score = ShadowDialog.getLatestDialog();
        // The main looper is advanced in two steps: after 2 seconds the dialog is already closed
        // but nothing has started yet, and after 3 more seconds, 5 in all, RegisterChooser has
        // been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(score.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(RegisterChooser.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
