/*
 * Main screen of an ad-supported catalogue app: it sets up the ad SDK, reads remote settings on a
 * background thread, and opens CategoryActivity for one of eight categories. In onCreate a worker
 * thread works out a GDPR code from the device locale, may replace it and other values from a
 * server reply, and passes them to messageHandler on the main thread. The handler stores them in
 * the activity fields and calls setStartAppSdkAccordingToConsent. That method either shows the
 * consent dialog or goes straight on to the splash and interstitial setup. The consent choice is
 * kept in private shared preferences, so the dialog is asked for only until a choice is recorded.
 */
package com.jaldemex.new_weapons_mod;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {
    /**
     * Created in onCreate after the worker thread starts; the worker waits for it to be non-null
     * before sending its single message.
     */
    Handler messageHandler;
    /**
     * The locale country is matched here by exact string equality. An empty or unlisted country
     * gives a code starting with "0".
     */
    String[] gdprCountryCodes = {"ME", "YT", "RE", "MF", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "AT", "BE", "FR", "DE", "GR", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "GI", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "NC", "TF", "AI", "BM", "IO", "VG", "KY", "FK", "MS", "PN", "AX", "PM", "GL", "BL", "SX", "AW", "CW", "WF", "PF", "SH", "GS", "MC", "SM", "VA", "JE", "GG", "GF", "GP", "TC", "IS", "LI", "NO", "EU", "AD", "MQ"};
    public static final String PREFS_GDPR_INFO = "gdpr_mainprefs";
    private static final String SHARED_PREFS_GDPR_DLG_SHOWN = "gdpr_dlg_shown";
    /**
     * Set by messageHandler on the main thread. dialogUrl, dialogTitle and dialogMessage are read
     * later by linkDialogRunnable.
     */
    String termsUrl, gdprCountryCode, dialogUrl, dialogTitle, dialogMessage;

    /**
     * Passes the user's choice to the ad SDK and marks the dialog as shown. commit() writes
     * synchronously, so the flag is stored before the dialog is dismissed.
     */
    private void sendPersonalizedAdsConsent(boolean userConsents) {
        StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), userConsents);
        getSharedPreferences(PREFS_GDPR_INFO, MODE_PRIVATE).edit().putBoolean(SHARED_PREFS_GDPR_DLG_SHOWN, true).commit();
    }

    @Override
    public void onBackPressed() {
        // The ad SDK is told about the back press before the default handling finishes the
        // activity.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Runs completionRunnable at once if a choice was recorded before or if no consent is needed.
     * Only an unrecorded choice combined with requireGdprConsent shows the dialog, which runs the
     * runnable itself when closed.
     */
    private void setStartAppSdkAccordingToConsent(boolean requireGdprConsent, final Runnable completionRunnable) {
        SharedPreferences prefs = getSharedPreferences(PREFS_GDPR_INFO, MODE_PRIVATE);
        final boolean isGdprDialogShown = prefs.getBoolean(SHARED_PREFS_GDPR_DLG_SHOWN, false);
        if (isGdprDialogShown) {
            completionRunnable.run();
        } else {
            if (requireGdprConsent) {
                showGdprDialog(completionRunnable);
            } else {
                completionRunnable.run();
            }
        }
    }

    private void showGdprDialog(final Runnable completionRunnable) {
        // The dialog layout supplies the accept and decline buttons looked up below.
        View view = getLayoutInflater().inflate(R.layout.dilgg_otyuiduddgdpr, null);
        // Full-screen light theme with no title bar, so the inflated layout fills the window.
        final Dialog gdprDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        gdprDialog.setContentView(view);
        Button acceptButton = view.findViewById(R.id.okZk0pchuyuqBttno);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // completionRunnable is null when the dialog is opened from the options menu; then
                // only the consent is recorded.
                if (completionRunnable != null) {
                    // The ad setup runs before the choice is recorded and before the dialog is
                    // dismissed.
                    completionRunnable.run();
                }
                sendPersonalizedAdsConsent(true);
                gdprDialog.dismiss();
            }
        });
        Button declineButton = view.findViewById(R.id.cancelZk0pchuyuqBttno);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (completionRunnable != null) {
                    completionRunnable.run();
                }
                sendPersonalizedAdsConsent(false);
                gdprDialog.dismiss();
            }
        });
        // Fires on back or outside touch. Unlike the buttons, consent is recorded here only when a
        // completion runnable was given, so a menu-opened dialog that is cancelled changes
        // nothing.
        gdprDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (completionRunnable != null) {
                    completionRunnable.run();
                    sendPersonalizedAdsConsent(false);
                }
            }
        });
        gdprDialog.show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app key comes from a string resource.
        StartAppSDK.init(this, getString(R.string.strtpapotyuiduddcodo), true);
        // The splash is shown explicitly later, inside the consent callback, once the consent step
        // is done.
        StartAppAd.disableSplash();
        /*
            Reads up to nine lines from the info URL:
            0. Mode
            1. GDPR type and country code, e.g. 0:ME | 1:ME
            2. Terms Url
            3. Dialog title
            4. Dialog message
            5. Dialog Url
         */
        Runnable valuesRunnable = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection;
                // Defaults sent to the handler when the request fails: mode 0, empty strings, and
                // the locale-derived gdprCode.
                int onMod = 0;
                String packname = getString(R.string.aapotyuiduddcodo);
                String dialogUrlLine = "";
                String dialogMessageLine = "";
                String dialogTitleLine = "";
                String termsUrlLine = "";
                String country;
                String gdprCode; // Tipo de GDPR que aplica al país del usuario
                int respcode = 0;
                // From Android N the primary locale comes from the locale list; older versions use
                // the deprecated single locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    country = getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    //noinspection deprecation
                    country = getResources().getConfiguration().locale.getCountry();
                }
                // Example: country "FR" is in the list, so the code becomes "1:FR". Country "US"
                // is not, giving "0:US".
                if (Arrays.asList(gdprCountryCodes).contains(country)) {
                    gdprCode = "1";
                } else {
                    gdprCode = "0";
                }
                gdprCode = gdprCode + ":" + country;
                try {
                    // The package name from resources is appended as the "i" query parameter with
                    // no encoding.
                    URL url = new URL(getString(R.string.minfootyuiduddurlnk) + "?i=" + packname);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    respcode = urlConnection.getResponseCode();
                    // Any status other than 200 keeps all the defaults and only disconnects.
                    if (respcode == HttpURLConnection.HTTP_OK) {
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            // Thirteen slots, but only indices 0 to 8 are ever filled. Lines the
                            // reply does not supply stay empty strings.
                            String[] lines = {"", "", "", "", "", "", "", "", "","","","",""};
                            int idx = 0;
                            String line;
                            // Both conditions are evaluated on every pass because of the
                            // non-short-circuit &, so readLine runs even once idx reaches 9.
                            while (((line = reader.readLine()) != null) & (idx < 9)) {
                                lines[idx] = line;
                                idx++;
                            }
                            // An empty or non-numeric first line throws here, which leaves every
                            // value at its default.
                            onMod = Integer.parseInt(lines[0]);
                            if (onMod != 0) {
                                gdprCode = lines[1];
                                termsUrlLine = lines[2];
                                dialogUrlLine = lines[5];
                                dialogMessageLine = lines[4];
                                dialogTitleLine = lines[3];
                            } else {
                                gdprCode = lines[1];
                            }

                        } finally {
                            // Runs whether or not reading throws; a read error then continues to
                            // the outer catch with the values set so far.
                            urlConnection.disconnect();
                        }
                    } else {
                        urlConnection.disconnect();
                    }
                } catch (Exception e) {
                }
                // Any network or parse failure reaches this point with mode 0, empty strings and
                // the locale-derived code.
                // The thread is started before messageHandler is assigned in onCreate. It spins
                // until the handler exists, then sends exactly one message.
                while (true) {
                    if (messageHandler == null)
                        continue;
                    Message msg = messageHandler.obtainMessage();
                    Bundle bndl = new Bundle();
                    bndl.putString("Zk0pchuyuqdlo", dialogUrlLine);
                    bndl.putString("Zk0pchuyuqdxo", dialogMessageLine);
                    bndl.putString("Zk0pchuyuqdto", dialogTitleLine);
                    bndl.putString("Zk0pchuyuqulo", termsUrlLine);
                    bndl.putString("Zk0pchuyuqgdpcono", gdprCode);
                    bndl.putInt("Zk0pchuyuqonmoddo", onMod);
                    msg.setData(bndl);
                    messageHandler.sendMessage(msg);
                    break;
                }
            }
        };
        // Only the presence of an active network is checked. It does not confirm the server can be
        // reached.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            // The worker thread is started only when a network is present.
            new Thread(valuesRunnable).start();
        } else {
            // This field is usable here because field initializers run at construction, before
            // onCreate. On this path no message is ever sent, so the consent and ad setup never
            // run in this launch.
            noInternetDialogRunnable.run();
        }

        // Receives the values read in the background
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bndl = msg.getData();
                termsUrl = bndl.getString("Zk0pchuyuqulo");
                gdprCountryCode = bndl.getString("Zk0pchuyuqgdpcono");
                dialogUrl = bndl.getString("Zk0pchuyuqdlo");
                dialogTitle = bndl.getString("Zk0pchuyuqdto");
                dialogMessage = bndl.getString("Zk0pchuyuqdxo");
                // Kept final so the consent callback below can read it.
                final int mode = bndl.getInt("Zk0pchuyuqonmoddo");
                // A leading '1', as in "1:FR", means consent must be asked for before ads are set
                // up. An empty GDPR line, from a short answer, asks for none.
                boolean requireGdprConsent = gdprCountryCode.startsWith("1");

                // The runnable passed here may run now or later from a dialog button. It therefore
                // reads the fields and the final mode, not the bundle.
                setStartAppSdkAccordingToConsent(requireGdprConsent, new Runnable() {
                    @Override
                    public void run() {
                        // Show splash and set auto interstitial properties
                        StartAppAd.showSplash(MainActivity.this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.OCEAN));
                        StartAppAd.disableAutoInterstitial();
                        // 54 seconds between automatic interstitials.
                        AutoInterstitialPreferences interstitialPreferences = new AutoInterstitialPreferences().setSecondsBetweenAds(54);
                        StartAppAd.setAutoInterstitialPreferences(interstitialPreferences);
                        // The link dialog is queued only when the mode is exactly 3 and dialogUrl
                        // begins with "mark". The & evaluates both sides. The Handler is created
                        // on the main thread, so the dialog runs there after 203 ms.
                        if ((mode == 3) & (dialogUrl.startsWith("mark"))) {
                            new Handler().postDelayed(linkDialogRunnable, 203);
                        }
                    }
                });
            }
        };
        // Continue with the main code
        setContentView(R.layout.activity_main);
        //Prevent rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //One button for each category
        ImageButton cat1Button = findViewById(R.id.imgoZk0pchuyuqBtn1);
        // Each image button starts CategoryActivity with extra "otyuiduddmm" set to its category
        // number, "1" to "8".
        cat1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "1");
                startActivity(intent);
            }
        });
        ImageButton cat2Button = findViewById(R.id.imgoZk0pchuyuqBtn2);
        cat2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "2");
                startActivity(intent);
            }
        });
        ImageButton cat3Button = findViewById(R.id.imgoZk0pchuyuqBtn3);
        cat3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "3");
                startActivity(intent);
            }
        });
        ImageButton cat4Button = findViewById(R.id.imgoZk0pchuyuqBtn4);
        cat4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "4");
                startActivity(intent);
            }
        });
        ImageButton cat5Button = findViewById(R.id.imgoZk0pchuyuqBtn5);
        cat5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "5");
                startActivity(intent);
            }
        });
        ImageButton cat6Button = findViewById(R.id.imgoZk0pchuyuqBtn6);
        cat6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "6");
                startActivity(intent);
            }
        });
        ImageButton cat7Button = findViewById(R.id.imgoZk0pchuyuqBtn7);
        cat7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "7");
                startActivity(intent);
            }
        });
        ImageButton cat8Button = findViewById(R.id.imgoZk0pchuyuqBtn8);
        cat8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "8");
                startActivity(intent);
            }
        });
        //One button for each category
        Button buttn1 = findViewById(R.id.buttnZk0pchuyuq1);
        // The text buttons repeat the image buttons: each buttnN sends the same category string as
        // the image button with the same N.
        buttn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "1");
                startActivity(intent);
            }
        });
        Button buttn2 = findViewById(R.id.buttnZk0pchuyuq2);
        buttn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "2");
                startActivity(intent);
            }
        });
        Button buttn3 = findViewById(R.id.buttnZk0pchuyuq3);
        buttn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "3");
                startActivity(intent);
            }
        });
        Button buttn4 = findViewById(R.id.buttnZk0pchuyuq4);
        buttn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "4");
                startActivity(intent);
            }
        });
        Button buttn5 = findViewById(R.id.buttnZk0pchuyuq5);
        buttn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "5");
                startActivity(intent);
            }
        });
        Button buttn6 = findViewById(R.id.buttnZk0pchuyuq6);
        buttn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "6");
                startActivity(intent);
            }
        });
        Button buttn7 = findViewById(R.id.buttnZk0pchuyuq7);
        buttn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "7");
                startActivity(intent);
            }
        });
        Button buttn8 = findViewById(R.id.buttnZk0pchuyuq8);
        buttn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                intent.putExtra("otyuiduddmm", "8");
                startActivity(intent);
            }
        });
    }
    /**
     * Shows the server-supplied title and message in a non-cancelable alert; OK opens dialogUrl
     * with ACTION_VIEW.
     */
    final Runnable linkDialogRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                AlertDialog.Builder alert;
                // From Lollipop the platform Material alert theme is used; older versions use the
                // default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    alert = new AlertDialog.Builder(MainActivity.this,android.R.style.Theme_Material_Dialog_Alert);
                else
                    alert = new AlertDialog.Builder(MainActivity.this);
                alert.setTitle(dialogTitle)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Any failure to start the view intent, such as having no activity
                                // to handle the URI, is caught and ignored.
                                Uri uri = Uri.parse(dialogUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        })
                        .setMessage(dialogMessage)
                        .setCancelable(false).show();
            } catch (Exception e) {
            }
        }
    };
    /**
     * Shown when onCreate finds no active network. The alert cannot be cancelled, so OK is the
     * only way out, and it closes the activity.
     */
    final Runnable noInternetDialogRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                AlertDialog.Builder alert;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    alert = new AlertDialog.Builder(MainActivity.this,android.R.style.Theme_Material_Dialog_Alert);
                else
                    alert = new AlertDialog.Builder(MainActivity.this);
                // Title and message come from string resources.
                alert.setTitle(getString(R.string.nointconotyuiduddttulo))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.nointconotyuiduddtxtto))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // finish() ends this activity; with no network no ad setup is left
                                // running.
                                finish();
                            }
                        })
                        .setCancelable(false).show();
            } catch (Exception e) {
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The about and privacy items open resource URLs in a viewer; the ads item reopens the
            // consent dialog.
            switch (item.getItemId()) {
                case R.id.action_mnuabout:
                    Uri uriAbout = Uri.parse(getString(R.string.abottuotyuiduddurlnk));
                    Intent intentAbout = new Intent(Intent.ACTION_VIEW, uriAbout);
                    startActivity(intentAbout);
                    break;
                case R.id.action_mnuprivacy:
                    Uri uriPrivacy = Uri.parse(getString(R.string.pliccyotyuiduddurlnk));
                    Intent intentPrivacy = new Intent(Intent.ACTION_VIEW, uriPrivacy);
                    startActivity(intentPrivacy);
                    break;
                case R.id.action_mnuads:
                    // With a null runnable the dialog only updates the stored consent and does not
                    // repeat the splash or ad setup.
                    showGdprDialog(null);
                    break;
            }
        } catch (Exception e) {
        }
        // Returns true for every item, including ids not matched above, and also after a caught
        // failure to start an activity.
        return true;
    }
}
