/*
 * Drives the whole update flow against the stub server. The More tab's version row opens a dialog
 * that lists the server's update notes, and the dialog's download button fetches the update file
 * while a progress bar tracks it. The installer intent is started only when the downloaded archive
 * carries the installed app's signature; in every other case the file is deleted. The last test
 * calls LoadFileRunnable directly on an interrupted thread to check that a cancelled download is
 * reported as a failure. Screens are driven with Robolectric, and StubHost polls for results that
 * arrive asynchronously.
 */
package com.bririria.financeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririria.financeapp.ui.MainActivity;

import com.bririria.financeapp.download.LoadFileRunnable;
import com.bririria.financeapp.download.OnDownLoadFileListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Version update, a newer version's notes dialog, the download with progress, its signature checked. */
public class UpdateTest extends ScreenTestBase {

    /**
     * Builds the PackageInfo that the shadow package manager reports for the downloaded file. The
     * package name is always the app's own, so in the install check only the one signature made
     * from the given hex text differs between cases.
     */
    private static PackageInfo archive(String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {new Signature(signature)};
        return info;
    }

    @Test
    public void newerVersionDownloadedAndInstalledOnlyWhenSignedAlike() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_indicator_four).performClick();
        // The More fragment appears only after the tab click has been processed, so the row is
        // polled for rather than looked up at once.
        StubHost.await(() -> main.findViewById(R.id.more_fragment_rl_bbgx));
        assertEquals("当前版本:1.0", ((TextView) main.findViewById(R.id.more_fragment_cur_version)).getText().toString());
        main.findViewById(R.id.more_fragment_rl_bbgx).performClick();
        // The latest AlertDialog may be a different dialog, such as the progress dialog, so only a
        // showing dialog that holds the notes list is accepted.
        AlertDialog dialog = StubHost.await(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.dialog_loading_lv) != null ? latest : null;
        });
        ListView notes = dialog.findViewById(R.id.dialog_loading_lv);
        // The four rows are the server's updateMsg entries: a version line and three notes. Row 0
        // is rendered with the 最新版本: prefix.
        assertEquals(4, notes.getAdapter().getCount());
        assertEquals("最新版本:2.0", ((TextView) notes.getAdapter().getView(0, null, notes)
                .findViewById(R.id.item_dialog_loading)).getText().toString());

        // Reads the served file once over HTTP to learn its exact byte count. Both the progress
        // bar's max and its final progress must equal this count.
        int size = new URL(StubHost.server().baseUrl() + "/download/finance.apk").openStream().readAllBytes().length;
        File apk = new File(Environment.getExternalStorageDirectory() + "/com.bririria.financeapp/APK/", "finance.apk");
        ProgressBar progress = dialog.findViewById(R.id.pb_splash_download);

        // the stand-in download carries no signature, then one signed by another: deleted, nothing installed
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // Gives the installed app a fixed signature that each downloaded archive is compared
        // against.
        pm.getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[] {new Signature("3082a1b2c3d4")};
        // With null, no archive info is registered, so the file reads as unsigned. The second pass
        // registers a different signer. Both passes must end with the file deleted and no activity
        // started.
        for (String signer : new String[] {null, "3082ffee"}) {
            if (signer != null) {
                pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive(main.getPackageName(), signer));
            }
            dialog.findViewById(R.id.dialog_loading_tv2).performClick();
            assertEquals(View.VISIBLE, progress.getVisibility());
            progress.setProgress(0); // so the wait below sees this download
            // A finished rejected download is the bar at full size together with the file already
            // gone.
            assertTrue(StubHost.await(() -> progress.getMax() == size && progress.getProgress() == size && !apk.exists()));
            // The extra settle gives any late install start or file write time to happen before
            // the absence checks below.
            StubHost.settle(300);
            assertFalse(apk.exists());
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        // signed as the installed app: the installer is asked to open the downloaded file
        pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive(main.getPackageName(), "3082a1b2c3d4"));
        dialog.findViewById(R.id.dialog_loading_tv2).performClick();
        // With a matching signature, the next started activity is the installer's view intent for
        // the kept file, and the kept file holds the full served length.
        Intent install = StubHost.await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals(size, apk.length());
    }

    @Test
    public void answerWithoutVersionOffersNothing() throws Exception {
        // The version call answers with an empty body, so no version can be read. Only the
        // progress dialog is shown, and it must close again.
        answer("/versionupgradeandroid", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_indicator_four).performClick();
        StubHost.<View>await(() -> main.findViewById(R.id.more_fragment_rl_bbgx)).performClick();
        StubHost.settle(300);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the progress dialog, closed
    }

    @Test
    public void cancelledDownloadIsNoSuccess() throws Exception {
        List<String> told = new ArrayList<>();
        LoadFileRunnable download = new LoadFileRunnable(StubHost.server().baseUrl() + "/download/finance.apk",
                Environment.getExternalStorageDirectory() + "/cancelled.apk", new OnDownLoadFileListener() {
                    public void downLoadSuccess(LoadFileRunnable url) { told.add("success"); }
                    public void downLoadFailure(LoadFileRunnable url) { told.add("failure"); }
                    public void downLoadStar(float totalLength) { }
                    public void downLoadProgerss(float progress, float downedFileLength, float totalLength) { }
                });
        Thread.currentThread().interrupt(); // as ThreadPoolUtils.remove's cancel(true) does to the running task
        download.run();
        // Thread.interrupted() reports the flag and also clears it. A true result shows that run()
        // left the interrupt set, and clearing it keeps it out of later tests.
        assertTrue(Thread.interrupted());
        StubHost.settle(100);
        // Exactly one callback arrives, and it is failure, never success, even though the server
        // would have served the whole file.
        assertEquals(List.of("failure"), told);
    }
}
