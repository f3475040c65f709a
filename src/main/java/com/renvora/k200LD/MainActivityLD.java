/*
 * Drives a card reader from a single screen. Each button is routed through onClick to a call on
 * the shared reader, and the outcome is written into the one text field. The search button must be
 * used first: it opens a dialog that fills with discovered devices, and tapping one stores its
 * identifier in deviceInfo, which the Bluetooth open button requires. Card-reading, PIN and
 * firmware progress come back through the listener methods this activity implements, which post
 * text to the main thread via modifyText or showText. Calls that return a value, such as key
 * loading, MAC and AID/PUK management, write their result straight into the field.
 */
package com.renvora.k200LD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landicorp.android.mpos.newReader.MposCardInfo;
import com.landicorp.android.mpos.newReader.MposDeviceInfo;
import com.landicorp.android.mpos.newReader.PublicInterface;
import com.landicorp.mpos.jialian.CalcMacListener_JLP;
import com.landicorp.mpos.jialian.GetPkcs10Listener;
import com.landicorp.mpos.jialian.JiaLianReader;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.util.StringUtil;
import com.renvora.mpos.R;

/**
 * Serves as its own click listener and as the read-card and firmware-update listener passed to the
 * reader, so every result lands back in this class.
 */
public class MainActivityLD extends Activity implements View.OnClickListener, PublicInterface.ReadCardListener, PublicInterface.UpdateFirmwareListener {
    /**
     * The only output area. Most branches and callbacks overwrite it completely; the sign-in
     * branch appends to it.
     */
    private EditText mainedittext;
    private Button searchbtn;
    private Button openbtnByAudio;
    private Button openbtn;
    private Button closebtn;
    private Button getLibVerBtn;
    private Button getDevInfoBtn;
    private Button loadMkBtn;
    private Button signInBtn;
    private Button startTradeBtn;
    private Button getCardNumBtn;
    private Button icSecndIss;
    private Button calMacBtn;
    private Button encClearPinBtn;
    private Button addAidBtn;
    private Button addPukBtn;
    private Button clearAidsBtn;
    private Button clearPuksBtn;
    private Button updateFirm;
    private Button cancelBtn;
    private Button M1ActiveBtn;
    private Button M1AuthBtn;
    private Button M1ReadBtn;
    private Button M1WriteBtn;

    /**
     * Obtained once in onCreate and used by every button branch and by the device search dialog.
     */
    private JiaLianReader reader;
    /**
     * Stays null until a row is picked in the search dialog, and then holds only the identifier
     * copied from that row. The Bluetooth open branch refuses to run while it is null.
     */
    DeviceInfo deviceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ld);
        mainedittext = (EditText) findViewById(R.id.emvedittext);
        searchbtn = (Button) findViewById(R.id.searchbtn);
        openbtn = (Button) findViewById(R.id.opendevicebtn);
        openbtnByAudio = (Button) findViewById(R.id.opendevAudio);
        closebtn = (Button) findViewById(R.id.closebtn);
        getLibVerBtn = (Button) findViewById(R.id.getLibVer);
        getDevInfoBtn = (Button) findViewById(R.id.getDevInfo);
        loadMkBtn = (Button) findViewById(R.id.loadMk);
        signInBtn = (Button) findViewById(R.id.signIn);
        startTradeBtn = (Button) findViewById(R.id.startTrade);
        getCardNumBtn = (Button) findViewById(R.id.getCardNo);
        icSecndIss = (Button) findViewById(R.id.icSecndIss);
        calMacBtn = (Button) findViewById(R.id.calMacVal);
        encClearPinBtn = (Button) findViewById(R.id.encClearPin);
        addAidBtn = (Button) findViewById(R.id.addAid);
        addPukBtn = (Button) findViewById(R.id.addPuk);
        clearAidsBtn = (Button) findViewById(R.id.ClearAids);
        clearPuksBtn = (Button) findViewById(R.id.clearPuks);
        cancelBtn = (Button) findViewById(R.id.cancelOp);
        M1ActiveBtn = (Button) findViewById(R.id.M1Active);
        M1AuthBtn = (Button) findViewById(R.id.M1Auth);
        M1ReadBtn = (Button) findViewById(R.id.M1Read);
        M1WriteBtn = (Button) findViewById(R.id.M1Write);

        updateFirm = (Button) findViewById(R.id.updateFirmware);
        updateFirm.setOnClickListener(this);
        M1ActiveBtn.setOnClickListener(this);
        M1AuthBtn.setOnClickListener(this);
        M1ReadBtn.setOnClickListener(this);
        M1WriteBtn.setOnClickListener(this);

        openbtn.setOnClickListener(this);
        openbtnByAudio.setOnClickListener(this);
        closebtn.setOnClickListener(this);
        searchbtn.setOnClickListener(this);
        getLibVerBtn.setOnClickListener(this);
        getDevInfoBtn.setOnClickListener(this);
        loadMkBtn.setOnClickListener(this);
        signInBtn.setOnClickListener(this);
        startTradeBtn.setOnClickListener(this);
        getCardNumBtn.setOnClickListener(this);
        icSecndIss.setOnClickListener(this);
        calMacBtn.setOnClickListener(this);
        encClearPinBtn.setOnClickListener(this);
        addAidBtn.setOnClickListener(this);
        addPukBtn.setOnClickListener(this);
        clearAidsBtn.setOnClickListener(this);
        clearPuksBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Passes the application context, whose lifetime is not tied to this activity.
        reader = JiaLianReader.getInstance(getApplicationContext());
        reader.setLogCtrl(true);
    }

    /**
     * Dispatches on the clicked view's id through one if/else chain, with exactly one branch per
     * registered button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.searchbtn) {
            getDeviceInfo(this, "Select Device");
        } else if (v.getId() == R.id.opendevicebtn) {

            if (deviceInfo == null) {
                mainedittext.setText("NO Device");
                return;
            }
            mainedittext.setText("Opening Device...");
            // Connects using the identifier chosen in the dialog. The three callbacks set the
            // status text directly: one for disconnect, one for success and one for failure.
            reader.connectDeviceWithBluetooth(deviceInfo.getIdentifier(), new PublicInterface.ConnectDeviceListener() {
                @Override
                public void deviceDisconnect() {
                    mainedittext.setText("Device disconnected");
                }

                @Override
                public void connectSuccess() {
                    mainedittext.setText("device connect");
                }

                @Override
                public void connectFailed(String err) {
                    mainedittext.setText("open err");
                }
            });
        } else if (v.getId() == R.id.opendevAudio) {
            // Despite the button id, this branch fires two reader requests back to back without
            // waiting between them: a PKCS#10 request, then an RSA MAC over fixed bytes. Each
            // success is posted through modifyText, so whichever result arrives second overwrites
            // the first.
            reader.getPkcs10(new GetPkcs10Listener() {
                @Override
                public void onGetPkcs10Success(String s) {
                    modifyText(s);
                }

                @Override
                public void onError(int i, String s) {

                }
            });
            // hexStr2Bytes turns each pair of hex characters into one byte, so these 12 characters
            // become 6 bytes.
            reader.rsaCalMac(StringUtil.hexStr2Bytes("0A1D74472D4E"), new CalcMacListener_JLP() {

                @Override
                public void onCalMacSuccess(String s, String s1) {
                    modifyText(s + "\n" + s1);
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        } else if (v.getId() == R.id.closebtn) {
            reader.disconnectLink();
        } else if (v.getId() == R.id.getLibVer) {
            // Shows the library version together with the reader's current connection flag.
            mainedittext.setText(reader.getLibVersion() + "\nBT Is Connect = " + reader.isConnect());
        } else if (v.getId() == R.id.getDevInfo) {
            MposDeviceInfo mDeviceInfo = null;
            // Any exception from getDeviceInfo is printed and reported in the text field;
            // mDeviceInfo stays null.
            try {
                mDeviceInfo = reader.getDeviceInfo();
            } catch (Exception e) {
                e.printStackTrace();
                mainedittext.setText("Get device info err: " + e.getMessage());
            }
            // Runs only when the call above succeeded. There are no separators between CSN and BAT
            // or between SN and Dev Type, so those values run together in the text.
            if (mDeviceInfo != null) {
                mainedittext.setText("CSN = " + mDeviceInfo.getCSN() + "BAT = " + mDeviceInfo.getBatteryPercent() +
                        "%\nSN = " + mDeviceInfo.getLandiSn() +
                        "Dev Type = " + mDeviceInfo.getDevType()
                );
            }
        } else if (v.getId() == R.id.loadMk) {
            // Reports only the boolean returned by loadMasterKey; the second argument is passed as
            // null.
            boolean isLoadSuccess = reader.loadMasterKey("abcdefgidfjadfadf", null);
            if (isLoadSuccess) {
                mainedittext.setText("Load Mk Success");
            } else {
                mainedittext.setText("Load Mk err");
            }
        } else if (v.getId() == R.id.signIn) {
            // Loads three keys in a fixed order: MAC, TDK, then PIN. Each call receives key bytes
            // plus a 4-byte second value (8 hex characters). The first result replaces the text
            // and the next two append to it, so all three outcomes stay visible. A failure does
            // not stop the following loads.
            boolean isLoadSuccess = reader.loadKey(PublicInterface.KeyType.MAC_KEY, StringUtil.hexStr2Bytes("0A1D74472D4EC4264E82D7A39F5EFDE8"),
                    StringUtil.hexStr2Bytes("A0937E2C"));
            if (isLoadSuccess) {
                mainedittext.setText("Load MAC success");
            } else {
                mainedittext.setText("Load MAC err");
            }
            // The TDK_KEY outcome is labelled "Mag Key" in the text.
            isLoadSuccess = reader.loadKey(PublicInterface.KeyType.TDK_KEY, StringUtil.hexStr2Bytes("F40379AB9E0EC533F40379AB9E0EC533"),
                    StringUtil.hexStr2Bytes("82E13665"));
            if (isLoadSuccess) {
                mainedittext.setText(mainedittext.getText() + "\nLoad Mag Key Success");
            } else {
                mainedittext.setText(mainedittext.getText() + "\nLoad Mag Key Err");
            }

            // Uses the same two byte values as the TDK load above.
            isLoadSuccess = reader.loadKey(PublicInterface.KeyType.PIN_KEY, StringUtil.hexStr2Bytes("F40379AB9E0EC533F40379AB9E0EC533"),
                    StringUtil.hexStr2Bytes("82E13665"));
            if (isLoadSuccess) {
                mainedittext.setText(mainedittext.getText() + "\nLoad PIN key Success");
            } else {
                mainedittext.setText(mainedittext.getText() + "\nLoad PIN key Err");
            }
        } else if (v.getId() == R.id.startTrade) {
            // Starts a card read with this activity as listener. Progress and results arrive later
            // through the notify, fail, cancel and readCardSuccess methods below, not as a return
            // value.
            reader.readCard(PublicInterface.TradeType.GOODS_AND_SERVER, 3,
                    20, "GOODS_AND_SERVER", true, true, this);
        } else if (v.getId() == R.id.icSecndIss) {
            reader.emvSecondIssuance("00", null);
        } else if (v.getId() == R.id.getCardNo) {
            // Also passes this activity as listener, so the card number comes back through the
            // same callbacks as a full read.
            reader.getCardNo(20, "Title", this);
        } else if (v.getId() == R.id.calMacVal) {
            // Computes the MAC over the platform-charset bytes of a fixed digit string; for these
            // ASCII digits that is one byte per digit. The returned bytes are shown as hex.
            byte[] mac = reader.calMac("123456789123457777422585452125551265451255432588455884455884558455554454488522698554".getBytes());
            mainedittext.setText("MAC = " + StringUtil.byte2HexStr(mac));
        } else if (v.getId() == R.id.encClearPin) {
            // The string returned by encClearPin is displayed as is.
            mainedittext.setText(reader.encClearPin("123456", "1234567890123456"));
        } else if (v.getId() == R.id.cancelOp) {
            reader.cancelTrade();
        } else if (v.getId() == R.id.addAid) {
            // Sends a fixed byte block decoded from the concatenated hex string and shows only
            // whether addAid returned true.
            boolean isAddSuccess = reader.addAid(StringUtil.hexStr2Bytes("9F0608A000000333010102DF0101009F08020020" +
                    "DF1105FC78FCF8F0DF1205FC78FCF8F0DF130500100000009F1B04000003E8DF150400000028DF1601" +
                    "50DF170120DF14039F3704DF180101DF2006000000030000DF2106000000001000DF190600000003" +
                    "00009F7B06000000030000"));
            if (isAddSuccess) {
                mainedittext.setText("ADD aid success!");
            } else {
                mainedittext.setText("ADD aid fail!");
            }
        } else if (v.getId() == R.id.addPuk) {
            // Works the same way as the AID branch: a fixed byte block is sent and only the
            // boolean result is reported.
            boolean isAddSuccess = reader.addPuk(StringUtil.hexStr2Bytes("9F0605A0000003339F220102DF05042021" +
                    "1230DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909A" +
                    "F7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2" +
                    "396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D" +
                    "662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05E" +
                    "E430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060"));
            if (isAddSuccess) {
                mainedittext.setText("ADD puk success!");
            } else {
                mainedittext.setText("ADD puk fail!");
            }
        } else if (v.getId() == R.id.clearPuks) {
            boolean isClearSuccess = reader.clearPuks();
            if (isClearSuccess) {
                mainedittext.setText("Clear puks success!");
            } else {
                mainedittext.setText("Clear puksfail!");
            }
        } else if (v.getId() == R.id.ClearAids) {
            boolean isClearSuccess = reader.clearAids();
            if (isClearSuccess) {
                mainedittext.setText("Clear Aids success!");
            } else {
                mainedittext.setText("Clear Aids fail!");
            }
        } else if (v.getId() == R.id.updateFirmware) {
            modifyText("updateFirmware");
            // Builds the firmware path from the external storage root plus a fixed file name.
            // Because this activity is passed as the listener, progress, success and failure
            // arrive through the three onUpdateFirmware methods at the end of the class.
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/MPOS.uns";
            reader.updateFirmware(filePath, this);

        }
    }

    /**
     * Creates a Handler on the main looper and posts the update, so the text change always runs on
     * the UI thread whichever thread calls it. The message is also logged at error level. Because
     * the update is posted, even a call from the UI thread takes effect only after the current
     * click handling returns.
     */
    private void modifyText(final String txt) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("LandiSdkDemo", txt);
                mainedittext.setText(txt);
            }
        });
    }

    /**
     * Behaves like modifyText but writes nothing to the log. readCardSuccess and requestInputPin
     * use this one.
     */
    private void showText(final String txt) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mainedittext.setText(txt);
            }
        });
    }

    /**
     * Each ReadCardListener notification from here down only posts its own name to the text field.
     */
    @Override
    public void notifyReadCard() {
        modifyText("notifyReadCard");
    }

    @Override
    public void notifyReadCardAndLowPower() {
        modifyText("notifyReadCardAndLowPower");
    }

    @Override
    public void notifyInputPin() {
        modifyText("notifyInputPin");
    }

    @Override
    public void reswipeCard() {
        modifyText("reswipeCard");
    }

    @Override
    public void insertICcard() {
        modifyText("insertICcard");
    }

    @Override
    public void failReadCard() {
        modifyText("failReadCard");
    }

    @Override
    public void failReadPin() {
        modifyText("failReadPin");
    }

    @Override
    public void operaTimeOut() {
        modifyText("operaTimeOut");
    }

    @Override
    public void cancelReadCard() {
        modifyText("cancelReadCard");
    }

    @Override
    public void cancelInputPin() {
        modifyText("cancelInputPin");
    }

    /**
     * Builds one summary string for the read result. IC and RF card types are named, and every
     * other type is labelled as a magnetic card. Each optional field is appended only when it is
     * non-null and non-empty. Track 1, track 2, tag 55 and both TUSN values get no trailing
     * newline, so adjacent ones run together. For example, an IC card with only an account and a
     * PIN gives "IsIC Card   Expired date:<date>\nCard No<account>\nPIN = <hex>\n".
     */
    @Override
    public void readCardSuccess(MposCardInfo MposCardInf) {
        String showTitle = "Is";
        if (MposCardInf.getCardType() == BasicReaderListeners.CardType.IC_CARD) {
            showTitle += "IC Card";
        } else if (MposCardInf.getCardType() == BasicReaderListeners.CardType.RF_CARD) {
            showTitle += "Rf Card";
        } else {
            showTitle += "Mag Card";
        }
        showTitle += "   Expired date:" + MposCardInf.getCardExpDate() + "\n";
        showTitle += "Card No" + MposCardInf.getAccount() + "\n";
        if (MposCardInf.getTrack1Data() != null && MposCardInf.getTrack1Data().length() > 0) {
            showTitle += "Track 1:" + MposCardInf.getTrack1Data();
        }

        if (MposCardInf.getTrack2Data() != null && MposCardInf.getTrack2Data().length() > 0) {
            showTitle += "Track 2:" + MposCardInf.getTrack2Data();
        }

        if (MposCardInf.getTrack3Data() != null && MposCardInf.getTrack3Data().length() > 0) {
            showTitle += "Track 3:" + MposCardInf.getTrack3Data() + "\n";
        }

        if (MposCardInf.getIcCardSeqNumber() != null && MposCardInf.getIcCardSeqNumber().length() > 0) {
            showTitle += "IC Ser" + MposCardInf.getIcCardSeqNumber() + "\n";
        }

        // The encrypted PIN and tag 55 data are byte arrays, so their length is checked and they
        // are shown as hex; the other fields are strings.
        if (MposCardInf.getEncrypPin() != null && MposCardInf.getEncrypPin().length > 0) {
            showTitle += "PIN = " + StringUtil.byte2HexStr(MposCardInf.getEncrypPin()) + "\n";
        }

        if (MposCardInf.getIcTag55Data() != null && MposCardInf.getIcTag55Data().length > 0) {
            showTitle += "IC Data\ufffd\ufffd" + StringUtil.byte2HexStr(MposCardInf.getIcTag55Data());
        }

        if (MposCardInf.getTusn() != null && MposCardInf.getTusn().length() > 0) {
            showTitle += "TUSN Data:" + MposCardInf.getTusn();
        }

        if (MposCardInf.getTusnEnc() != null && MposCardInf.getTusnEnc().length() > 0) {
            showTitle += "TUSNEnc Data:" + MposCardInf.getTusnEnc();
        }

        showText(showTitle);
    }

    @Override
    public void emvSecondIssuanceSuccess(MposCardInfo MposCardInf) {
        modifyText("emvSecondIssuanceSuccess");
    }

    @Override
    public void emvSecondIssuanceFail(MposCardInfo MposCardInf) {
        modifyText("emvSecondIssuanceFail");
    }

    @Override
    public void requestInputPin(MposCardInfo MposCardInf) {
        // Shows the callback name with the card account appended directly, with no separator.
        showText("requestInputPin" + MposCardInf.getAccount());
    }

    /**
     * Builds a dialog whose list starts empty and is shown before the scan begins. Rows appear as
     * the scan reports devices. Tapping a row replaces deviceInfo and closes the dialog; pressing
     * Cancel closes it and leaves deviceInfo unchanged.
     */
    public void getDeviceInfo(Activity activity, String dialogTitle) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int rowCode) {
                    }
                }).create();
        ListView mListView = new ListView(activity);
        // With both touch-outside and back-key cancelling disabled, the dialog closes only through
        // Cancel or by picking a row.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle(dialogTitle);
        dialog.setView(mListView);
        dialog.show();
        final DeviceInfoListAdapter adapter = new DeviceInfoListAdapter(activity, R.layout.device_name);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh DeviceInfo is created and only the identifier is copied, so the stored
                // object has no name or channel.
                deviceInfo = new DeviceInfo();
                deviceInfo.setIdentifier(adapter.getItem(position).getIdentifier());
                dialog.dismiss();
            }
        });
        // start device scan
        reader.startSearchDev(5, new CommunicationManagerBase.DeviceSearchListener() {
            @Override
            public void discoverComplete() {
                Log.e("Landi---demo log", "Complete");
            }

            @Override
            public void discoverOneDevice(DeviceInfo mDeviceInfo) {
                // Replacing a null name keeps the row from showing the word "null", which string
                // concatenation in getView would otherwise produce.
                if (mDeviceInfo.getName() == null) {
                    mDeviceInfo.setName("unknow");
                }
                // ArrayAdapter.add notifies the ListView by default, so each discovered device
                // shows up in the open dialog right away.
                adapter.add(mDeviceInfo);
            }
        });
    }

    /**
     * Renders each scanned device as three lines: channel, name and identifier. The resource-only
     * ArrayAdapter constructor requires R.layout.device_name to be a bare TextView, which the cast
     * in getView also relies on.
     */
    class DeviceInfoListAdapter extends ArrayAdapter<DeviceInfo> {

        public DeviceInfoListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public View getView(int position, View convertView,
                            ViewGroup parent) {
            DeviceInfo device = getItem(position);
            TextView tv = (TextView) super.getView(position, convertView, parent);
            tv.setText(device.getDevChannel() + "\n" + device.getName() + "\n" + device.getIdentifier());
            return tv;
        }

    }


    @Override
    public void notifyInsertCard() {
        modifyText("notifyInsertCard");
    }

    /**
     * The firmware-update callbacks report under "download" labels. Progress is shown as the raw
     * integer the reader passes in.
     */
    @Override
    public void onUpdateFirmwareSuccess() {
        modifyText("onDownloadComplete");
    }

    @Override
    public void onUpdateFirmwarePercent(int i) {
        modifyText("onDownloadProgress current = " + i);
    }

    @Override
    public void onUpdateFirmwareFailed(String s) {
        modifyText("onDownloadError = " + s);
    }
}
