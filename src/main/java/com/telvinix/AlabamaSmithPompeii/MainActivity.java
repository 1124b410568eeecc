/*
 * Launches the game by preparing its data before the engine starts. Init switches to landscape and
 * reads settings flags from game.xml, which is copied out of the APK assets, plus a purchased flag
 * from the saves file. It then decides whether game.pack comes from the APK or from
 * ResourcesManager. An embedded pack is copied to external storage on a worker thread with a
 * progress display, and its zip CRC is recorded so later launches skip the copy. Every path ends
 * in startGame, which runs the base class initialisation and then sets up purchases; lifecycle
 * callbacks forward to the session, payment, purchase and offers helpers.
 */
package com.telvinix.AlabamaSmithPompeii;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Welberex.WelberexSubscriber.SubscriberActivity;
import com.telvinix.FortumoBilling;
import com.telvinix.FortumoBillingCallback;
import com.telvinix.RateMyAppActivity;
import com.telvinix.Utils;
import com.telvinix.alawarpayment.WelberexPaymentService;
import com.telvinix.flurry.FlurryAgentWrapper;
import com.telvinix.offers.manager.OffersManager;
import com.telvinix.purchase.manager.PurchaseManager;
import com.telvinix.resourcesmanager.FileDownload;
import com.telvinix.resourcesmanager.ResourcesManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MainActivity extends com.telvinix.sf.MainActivity {
    /**
     * Billing is chosen only when game.xml sets android_market, fortumo_billing or free2play, and
     * then Init tries the embedded pack before downloading if the player has not bought.
     */
    enum AppVersion {
        Billing,
        Full,
    }

    /**
     * All these names resolve against getExternalFilesDir(), except SAVES_XML, which is read from
     * the saves folder under getFilesDir().
     */
    static final String GAME_XML = "game.xml";
    static final String SAVES_XML = "saves.xml";
    static final String RESOURCES_PACK = "resources.pack";
    static final String GAME_PACK = "game.pack";
    /**
     * Holds the decimal CRC of the last game.pack copied from the APK; updateGamePackCrc writes it
     * and checkGamePackCrc compares against it.
     */
    static final String CRC_FILE = ".crc";
    /**
     * Its presence in the APK assets marks a download build for isDownloadVersion, and its
     * external copy is deleted whenever game.pack is re-extracted.
     */
    static final String VERSION_FLAG = "version.txt";

    /**
     * Starts as Full and only parseGameXml moves it to Billing.
     */
    private AppVersion appVersion = AppVersion.Full;
    /**
     * These flags all default to false and are set by parseGameXml only when the matching game.xml
     * attribute is exactly "true".
     */
    private boolean mTruncatedVersion;
    private boolean mFortumoBillingVersion;
    private boolean mCheckWiFi;
    private boolean mKindleFireVersion;
    private boolean mWelberexPaymentVersion;
    private boolean mPlayPhoneBilling;
    private boolean mAndroidMarketVersion;
    private boolean mFreemiumVersion;
    /**
     * Comes from download_link, is replaced by download_link_hd on HD devices, and stays null when
     * neither attribute exists.
     */
    private String mDownloadLink;
    private boolean mDownloadRequired;
    /**
     * Taken from billing_name; startGame initialises PurchaseManager only when this is non-empty.
     */
    private String mBilling;
    private boolean mTStore;
    /**
     * True only when the first profile element in saves.xml has is_bought="true".
     */
    private boolean mIsBought;
    //Flag for changing downloadable resources pack
    private String mVersionFlag = VERSION_FLAG;
    /**
     * Volatile because the back key sets it on the UI thread while the extraction thread polls it
     * after every chunk it writes.
     */
    private volatile boolean cancelUnpacking;
    /**
     * Non-null only from the start of game.pack extraction until startGame clears it, which lets
     * onKeyDown tell that extraction is running.
     */
    private Thread thread;
    /**
     * The root view created in Init; worker threads also post UI updates and error dialogs through
     * it.
     */
    private LinearLayout layout;
    /**
     * Created lazily by createProgressBar, only when game.pack has to be extracted.
     */
    private ProgressBar progressBar;
    private TextView percentsView;

    @Override protected void onStart()
    {
        // When the payment-service flag is set, the session and the unlock ad hook are skipped,
        // and onStop skips ending the session to match.
        if (!mWelberexPaymentVersion) {
            FlurryAgentWrapper.startSession(this);

            if (mFreemiumVersion) {
                FlurryAgentWrapper.initAd("HOOK_ALABAMA_UNLOCK_LEVEL");
            }
        }
        super.onStart();
    }

    @Override protected void onStop()
    {
        if (!mWelberexPaymentVersion) {
            FlurryAgentWrapper.endSession(this);
        }
        super.onStop();
    }

    /**
     * Releases the billing, purchase and offers helpers and then ends the whole process, so no
     * static state carries into the next launch.
     */
    @Override
    protected void onDestroy() {
        if (mAndroidMarketVersion)
            InAppBilling.self().onStop();
        PurchaseManager.dispose();
        OffersManager.dispose();
        System.exit(0);
    };

    @Override
    protected void onPause() {
        super.onPause();
        PurchaseManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        FlurryAgentWrapper.onResume();
        WelberexPaymentService.onResume();
        PurchaseManager.resume();
        OffersManager.resume();
    }

    /**
     * Replaces the base initialisation: super.Init runs later, in startGame, so the engine starts
     * only once game data is in place.
     */
    @Override
    protected void Init()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //create layout
        layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        this.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        //unpack and parse game.xml
        boolean loadmain = new File(getExternalFilesDir(), ".loadmain").exists();
        try {
            if (!loadmain)
                unpackAssetsFile(GAME_XML);
            parseGameXml();
            if (mFortumoBillingVersion) {
                unpackAssetsFile("pid.txt");
            }
        } catch (Exception e) {
            onError(e.getMessage());
            return;
        }
        //read app IDs
        if (mPlayPhoneBilling) {
            Utils.getManifestStringValue(this, "TAPJOY_APP_ID");
            Utils.getManifestStringValue(this, "TAPJOY_APP_SECRET_KEY");
        }
        //init fortumo billing
        if (mFortumoBillingVersion){
            // Must follow parseGameXml, because the flag tested here is only known after parsing.
            FortumoBilling.initialize(mFortumoBillingCallback);
        }
        //init welberex payment service
        if (mWelberexPaymentVersion) {
            WelberexPaymentService.onStart(getApplicationContext(), new WelberexPaymentService.WelberexPaymentCallback() {
                @Override
                public void postToMainThread(Runnable runnable) {
                    MainActivity.post(runnable);
                }
            });
        }

        // Example: an APK without assets/version.txt extracts the embedded pack and returns. With
        // version.txt, an unbought Billing build tries the embedded pack first and falls through
        // to the download only if the APK has no game.pack. Full or bought builds always download.
        if (!loadmain) {
            if (!isDownloadVersion())
            {
                checkGamePackInAssets();
                return;
            } else if (appVersion == AppVersion.Billing && !mIsBought) {
                if (checkGamePackInAssets())
                    return;
            }
        }

        // The callback starts the game once resources are ready and closes the activity if the
        // download fails.
        ResourcesManager.init(mDownloadLink, getExternalFilesDir().getPath(), mVersionFlag, !mKindleFireVersion, mCheckWiFi, MainActivity.this.getPublicKey() , this, new ResourcesManager.ResourceManagerCallback() {
            @Override
            public void downloadSucessfull() { startGame(); }

            @Override
            public void downloadFailed() { finish(); }
        });
        ResourcesManager.checkResources();
    }

    private void startGame()
    {
        // Clearing the thread first means the back key is handled normally once the game is
        // starting.
        thread = null;
        String manufacture = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;

        // The 24-bit back buffer applies only when the flag is set and the device manufacturer and
        // model match the fixed strings, and it is set before super.Init runs.
        if (mKindleFireVersion && manufacture.equals("Amazon") && model.equals("Kindle Fire"))
            setBackBufferColorDepth(24);

        super.Init();

        // The purchase parameters are the public key plus dialog texts looked up from string
        // resources by name.
        if (mBilling != null && mBilling.length() > 0){
            HashMap<String, String> billingParamas = new HashMap<String, String>();
            billingParamas.put("publicKey", MainActivity.this.getPublicKey());
            billingParamas.put("playphone_key", "YOUR_PLAYPHONE_KEY");
            billingParamas.put("aid", Utils.getStringResource(this, "t_store_aid"));
            billingParamas.put("cancelTitle", Utils.getStringResource(this, "t_store_cancel_dialog_title"));
            billingParamas.put("cancelMessage", Utils.getStringResource(this, "t_store_cancel_dialog_message"));
            billingParamas.put("purchaseTitle", Utils.getStringResource(this, "t_store_purchase_dialog_title"));
            billingParamas.put("purchaseMessage", Utils.getStringResource(this, "t_store_purchase_dialog_message"));
            PurchaseManager.init(this, this, mBilling, billingParamas);
        }
    }

    private void createProgressBar()
    {
        // The null guard ensures the spinner and percent label are added to the layout only once,
        // however often extraction is started.
        if (progressBar == null)
        {
            progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            percentsView = new TextView(this, null, android.R.attr.textAppearanceLarge);
            layout.addView(percentsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back during extraction sets the cancel flag and blocks until the worker exits, which
        // happens after at most one more 4096-byte chunk. The worker deletes the partial file,
        // then the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && thread != null) {
            cancelUnpacking = true;
            if (thread != null) {
                try {
                    thread.join();
                } catch(InterruptedException e) {
                }
            }
            finish();
        }
        else {
            // Every other key, and back once extraction is over, goes to the base class.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void onError(final String message)
    {
        // Posted through the layout so worker threads can call it; cancelling the dialog finishes
        // the activity.
        layout.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(message)
                        .setTitle("Error")
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all three managers and then the base class, whatever the request
        // code.
        ResourcesManager.handleActivityResult(requestCode, resultCode, data);
        PurchaseManager.handleActivityResult(requestCode, resultCode, data);
        OffersManager.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true whenever it takes over starting the game, either by launching the extraction
     * thread or by calling startGame directly. It returns false only when the APK has no
     * assets/game.pack, so the caller goes on to the download path.
     */
    private boolean checkGamePackInAssets()
    {
        boolean returnValue = true;
        try {
            // read apk package file as zip
            final ZipFile apk = new ZipFile(getPackageResourcePath());
            final ZipEntry entry = apk.getEntry("assets/" + GAME_PACK);
            if (null == entry)
            {
                apk.close();
            	return false;
            }
            // Re-extracts when the external copy is missing or the stored CRC differs from the zip
            // entry CRC, for example after an update ships a changed game.pack.
            if (!new File(getExternalFilesDir(), GAME_PACK).exists() ||
                !checkGamePackCrc(entry.getCrc()))
            {
                //delete version.txt
                new File(getExternalFilesDir(), VERSION_FLAG).delete();
                //delete crc
                new File(getExternalFilesDir(), CRC_FILE).delete();
                // The stream and the zip are now owned by the worker thread, which closes both in
                // its finally block.
                final InputStream in = apk.getInputStream(entry);
                createProgressBar();
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Starts the count at 0 and uses the entry's uncompressed size as the
                            // total for percentages.
                            unpackFile(in, new File(getExternalFilesDir(), GAME_PACK), 0, entry.getSize());
                            // The CRC is written only after a complete copy, and its file was
                            // deleted just above, so an interrupted copy always fails the check on
                            // the next launch.
                            updateGamePackCrc(entry.getCrc());
                        } catch (Exception ex) {
                            // A cancellation error is not shown, since the back key is already
                            // finishing the activity.
                            if (!cancelUnpacking)
                                onError(ex.getMessage());
                            return;
                        } finally {
                            try { in.close(); apk.close(); } catch (IOException ignore) {}
                        }
                        // startGame touches views and the engine, so it is posted back to the UI
                        // thread.
                        layout.post(new Runnable() {
                            @Override
                            public void run() {
                                startGame();
                            }
                        });
                    }
                });
                thread.start();
                return returnValue;
            } else {
                apk.close();
            }
        } catch (IOException e) {
            onError(e.getLocalizedMessage());
        }

        // Reached when the external game.pack already matches the APK CRC, or after an I/O error
        // was reported.
        startGame();
        return returnValue;
    }

    private boolean checkGamePackCrc(long crc)
    {
        return checkFileValue(CRC_FILE, crc);
    }

    /**
     * The read argument is a starting offset, so progress can continue across several files, and
     * the return value is the new total. Example: with size 10,000,000, after 2,500,000 bytes the
     * progress shown is 25. Any failure, including cancellation, deletes the destination so no
     * partial pack remains.
     */
    private long unpackFile(InputStream src, File destFile, long read, long size) throws Exception {
        final OutputStream dest = new FileOutputStream(destFile, false);
        byte[] b = new byte[4096];
        try {
            int n;
            while ((n = src.read(b)) != -1) {
                dest.write(b, 0, n);
                read += n;
                // Divides by size, so size must be non-zero.
                unpackProgress((int) (read * 100 / size));
                if (cancelUnpacking) {
                    throw new Exception("unpacking cancelled");
                }
            }
            dest.close();
            return read;
        } catch (Exception e) {
            dest.close();
            destFile.delete();
            throw e;
        }
    }

    /**
     * Does nothing until createProgressBar has made the label; otherwise each chunk posts an
     * update such as "25 %".
     */
    private void unpackProgress(final int percents)
    {
        if (percentsView != null)
        {
            layout.post(new Runnable() {
                @Override
                public void run() {
                    percentsView.setText(percents + " %");
                }
            });
        }
    }

    /**
     * True when the APK contains assets/version.txt; an I/O error opening the APK counts as false.
     */
    private boolean isDownloadVersion() {
        boolean ret = false;
        try {
            // read apk package file as zip
            ZipFile apk = new ZipFile(getPackageResourcePath());
            ZipEntry entry = apk.getEntry("assets/" + VERSION_FLAG);
            if (entry != null)
                ret = true;
            else
                ret = false;

            apk.close();
        }
        catch (IOException e)
        {
        }
        // Unbought Fortumo builds are never treated as download builds, so Init takes the embedded
        // pack path for them.
        if (mFortumoBillingVersion && !mIsBought)
            ret = false;
        return ret;
    }

    /**
     * True only when the file exists and its first token parses as a long equal to value. A
     * missing, empty, non-numeric or unreadable file gives false.
     */
    private boolean checkFileValue(String fileName, long value)
    {
        boolean result = false;
        File file = new File(getExternalFilesDir(), fileName);
        if (file.exists()) {
            result = false;
            try {
                FileInputStream fin = new FileInputStream(file);
                try {
                    Scanner scanner = new Scanner(fin);
                    if (scanner.hasNextLong()) {
                        long read_value = scanner.nextLong();
                        if (value == read_value)
                        	result = true;
                        else
                        	result = false;
                    }
                    scanner.close();
                } finally {
                    fin.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Reads the whole asset as UTF-8 text and parses it as a long, returning -1 for empty text or
     * an I/O error.
     */
    private long getAssetsFileValue(String fileName)
    {
        long value = -1;
        // read apk package file as zip
        try {
            ZipFile apk;
            apk = new ZipFile(getPackageResourcePath());
            try {
                final ZipEntry entry = apk.getEntry("assets/" + fileName);
                StringWriter writer = new StringWriter();
                char[] buf = new char[256];
                Reader reader = new BufferedReader(new InputStreamReader(apk.getInputStream(entry), "UTF-8"));
                int len;
                while ((len = reader.read(buf, 0, buf.length)) > 0) {
                    writer.write(buf, 0, len);
                }
                String s = writer.toString();
                if (s.length() > 0) {
                    value = Long.parseLong(s);
                }
            } finally {
                apk.close();
            }
        } catch (IOException e) {
        }
        return value;
    }

    /**
     * Copies the asset to external storage under the same name and overwrites any existing file. A
     * missing entry only posts the error dialog and returns normally.
     */
    private void unpackAssetsFile(String name) throws IOException {
        // read apk package file as zip
        ZipFile apk = new ZipFile(getPackageResourcePath());
        try {
            final ZipEntry entry = apk.getEntry("assets/" + name);
            if (null == entry)
                onError("apk not contains file '" + name + "'");
            else {
                InputStream in = apk.getInputStream(entry);
                try {
                    FileOutputStream out = new FileOutputStream(new File(getExternalFilesDir(), name));
                    try {
                        byte[] b = new byte[4096];
                        int n;
                        while ((n = in.read(b)) != -1)
                            out.write(b, 0, n);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            apk.close();
        }
    }

    /**
     * Only the first top-level element named settings is read. Its attributes set the flags and
     * strings, then the saves file supplies the purchased flag.
     */
    private void parseGameXml() throws ParserConfigurationException, SAXException, IOException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(new File(getExternalFilesDir(), GAME_XML));
        NodeList root = doc.getChildNodes();
        for (int i = 0; i < root.getLength(); i ++)
        {
            Node rootnode = root.item(i);
            if (rootnode.getNodeName().equals("settings"))
            {
                NamedNodeMap attr = rootnode.getAttributes();
                Node node = attr.getNamedItem("truncated");
                if (node != null && node.getNodeValue().equals("true"))
                    mTruncatedVersion = true;
                node = attr.getNamedItem("android_market");
                if (node != null && node.getNodeValue().equals("true")) {
                    appVersion = AppVersion.Billing;
                    mAndroidMarketVersion = true;
                }
                node = attr.getNamedItem("fortumo_billing");
                if (node != null && node.getNodeValue().equals("true")){
                    appVersion = AppVersion.Billing;
                    mFortumoBillingVersion = true;
                }
                node = attr.getNamedItem("check_wifi");
                if (node != null && node.getNodeValue().equals("true"))
                    mCheckWiFi = true;
                node = attr.getNamedItem("kindle_fire");
                if (node != null && node.getNodeValue().equals("true"))
                    mKindleFireVersion = true;
                node = attr.getNamedItem("welberex_payment");
                if (node != null && node.getNodeValue().equals("true"))
                    mWelberexPaymentVersion = true;
                node = attr.getNamedItem("play_phone_billing");
                if (node != null && node.getNodeValue().equals("true"))
                    mPlayPhoneBilling = true;
                node = attr.getNamedItem("welberex_payment");
                if (node != null && node.getNodeValue().equals("true"))
                    mWelberexPaymentVersion = true;
                node = attr.getNamedItem("free2play");
                if (node != null && node.getNodeValue().equals("true")) {
                    appVersion = AppVersion.Billing;
                    mFreemiumVersion = true;
                }
                node = attr.getNamedItem("download_required");
                if (node != null && node.getNodeValue().equals("true"))
                    mDownloadRequired = true;
                node = attr.getNamedItem("t_store");
                if (node != null && node.getNodeValue().equals("true"))
                    mTStore = true;
                node = attr.getNamedItem("download_link");
                if (node != null)
                    mDownloadLink = node.getNodeValue();
                // On HD devices download_link_hd, when present, overrides download_link.
                if (Utils.isHdDevice(this)) //download hd data
                {
                    node = attr.getNamedItem("download_link_hd");
                    if (node != null)
                        mDownloadLink = node.getNodeValue();
                }
                node = attr.getNamedItem("billing_name");
                if (node != null)
                    mBilling = node.getNodeValue();

                break;
            }
        }

        // The saves file is optional, and without it mIsBought stays false.
        File saves_folder = new File(this.getFilesDir().getAbsolutePath().concat("/saves"));
        if (new File(saves_folder, SAVES_XML).exists())
        {
            Document savesDoc = builder.parse(new File(saves_folder, SAVES_XML));
            NodeList saveRoot = savesDoc.getChildNodes();
            for (int i = 0; i < saveRoot.getLength(); i ++)
            {
                Node rootnode = saveRoot.item(i);
                if (rootnode.getNodeName().equals("Profiles"))
                {
                    NodeList profiles = rootnode.getChildNodes();
                    for (int j = 0; j < profiles.getLength(); j ++)
                    {
                        Node profileNode = profiles.item(j);
                        if (profileNode.getNodeName().equals("profile"))
                        {
                            NamedNodeMap attr = profileNode.getAttributes();
                            Node node = attr.getNamedItem("is_bought");
                            if (node != null && node.getNodeValue().equals("true"))
                                mIsBought = true;
                            // Returns after the first profile element, so later profiles never
                            // affect mIsBought.
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the CRC as decimal text with no newline, in the format checkFileValue reads back with
     * a Scanner.
     */
    private void updateGamePackCrc(long crc) throws IOException
    {
        FileWriter outFile = new FileWriter(new File(getExternalFilesDir(), CRC_FILE));
        PrintWriter out = new PrintWriter(outFile);
        out.print(crc);
        out.close();
    }

    /**
     * Gives the Fortumo billing code the activity, the external files directory and a way to run
     * work on the game thread. Work is dropped when gameThread is null.
     */
    FortumoBillingCallback mFortumoBillingCallback = new FortumoBillingCallback() {
        @Override
        public Activity getActivity() {
            return MainActivity.this;
        }

        @Override
        public File getExternalDir() {
            return getExternalFilesDir();
        }

        @Override
        public void postToGameThread(Runnable runnable) {
            if (gameThread != null)
                gameThread.post(runnable);
        }
    };

    /**
     * Builds a store link from the package name, using the alternate store link when the Kindle
     * flag is set, and shows the rating prompt on the UI thread.
     */
    public static void rateMyApp(final String header, final String text, final String cancelText, final String rateText, final String remindText)
    {
        post(new Runnable() {
            @Override
            public void run() {
                String rateLink = "market://details?id=" + self().getPackageName();
                if (((MainActivity)self()).mKindleFireVersion)
                    rateLink = "http://www.amazon.com/gp/mas/dl/android?p=" + self().getPackageName();
                RateMyAppActivity.rateMyApp(MainActivity.self(), header, text, cancelText, rateText, remindText, rateLink);
            }
        });
    }

    /**
     * Posts the subscription screen to the UI thread, launched from the current activity instance.
     */
    public static void subscribe(final String gameName)
    {
        post(new Runnable() {
            @Override
            public void run() {
                SubscriberActivity.subscribe(MainActivity.self(), gameName);
            }
        });
    }

    /**
     * Starts a fresh MainActivity with FLAG_ACTIVITY_CLEAR_TOP and immediately ends the process,
     * so the new launch rebuilds all state from scratch.
     */
    public static void restartGame()
    {
        Intent mainIntent = new Intent(self(), MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        self().startActivity(mainIntent);
        System.exit(0);
    }

    private String getPublicKey()
    {
        return "";
    }

    /**
     * Returns whatever FileDownload reports for the link, without caching it.
     */
    public static int getFileSize(String link){
        return FileDownload.getFileSize(link);
    }
}
