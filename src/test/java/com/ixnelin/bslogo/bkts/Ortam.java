package com.ixnelin.bslogo.bkts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import servis.Sunucu;

/** What the tests share: the stand-ins, the firm's licensed row, the device id, and waiting for the app's tasks. */
final class Ortam {
    static final String FIRMA = "Örnek Tarım Toptan";
    /** An address on this machine where no service answers. */
    static final String KAPALI = "http://127.0.0.1:1" + Sunucu.LOGO_YOLU;
    /** The app's AsyncTasks, one after another as AsyncTask.execute runs them, counted until each has posted its result. */
    private static final ExecutorService SIRA = Executors.newSingleThreadExecutor();
    private static final AtomicInteger ACIK = new AtomicInteger();

    private Ortam() {
    }

    /** Fresh stand-in data and a device id; with firma, the row the app writes after a granted licence. */
    static void hazirla(String cihaz, boolean firma) throws Exception {
        Sunucu.baslat();
        ShadowPausedAsyncTask.overrideExecutor(is -> {
            ACIK.incrementAndGet();
            SIRA.execute(() -> {
                try {
                    is.run();
                } finally {
                    ACIK.decrementAndGet();
                }
            });
        });
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, cihaz);
        if (firma) {
            Calendar yil_sonra = Calendar.getInstance();
            yil_sonra.add(Calendar.YEAR, 1);
            ContentValues frm = new ContentValues();
            frm.put("FRM_ID", "1");
            frm.put("FRM_ADI", FIRMA);
            frm.put("FRM_GLN", "8680000000017");
            frm.put("FRM_KEY", "ANAHTAR-17");
            frm.put("FRM_LOGO_DB", "BKTS");
            frm.put("FRM_LOGO_FRM", "001");
            frm.put("FRM_LOGO_TRANSFER", Sunucu.adres + Sunucu.LOGO_YOLU);
            frm.put("FRM_BKTS_DB", "BKTS");
            frm.put("FRM_LBI", new SimpleDateFormat("dd.MM.yyyy").format(yil_sonra.getTime()));
            frm.put("FRM_LISANS", cihaz);
            frm.put("FRM_AP", "1");
            yerel().insert("FRM_TB", null, frm);
        }
    }

    /** MainActivity of a licensed firm, its data check done. */
    static MainActivity ana() throws Exception {
        hazirla("cihaz-1", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bekle();
        return main;
    }

    static SQLiteDatabase yerel() {
        return new veritabani(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Lets the app's AsyncTasks run against the stand-ins and their results reach the main thread. */
    static void bekle() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ACIK.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the app's tasks did not end");
    }

    /** The screen the activity started last, created as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T sonraki(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> ekran = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(ekran, intent).setup().get();
        bekle();
        return activity;
    }

    /** The view with the id in the dialog shown last that holds one. */
    @SuppressWarnings("unchecked")
    static <T extends View> T dialogda(int id) {
        List<Dialog> dialoglar = ShadowDialog.getShownDialogs();
        for (int i = dialoglar.size() - 1; i >= 0; i--) {
            if (dialoglar.get(i).findViewById(id) != null) {
                return (T) dialoglar.get(i).findViewById(id);
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    static String metin(View satir, int id) {
        return ((TextView) satir.findViewById(id)).getText().toString();
    }

    /** Row i of the list as the list lays it out. */
    static View satir(ListView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(i);
    }

    /** The count a query of the stand-in database answers. */
    static int say(String sql, Object... parametreler) throws Exception {
        try (ResultSet rs = Sunucu.hazirla(sql, parametreler).executeQuery()) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
