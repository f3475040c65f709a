/*
 * Collects a loan applicant's industry, occupation, two phone contacts with their relationships,
 * and the device location, then submits them and moves to the next step based on the reply.
 * Industry and occupation come back from ChooseStringActivity through onActivityResult. Contacts
 * come from the system phone picker after a READ_CONTACTS check run through
 * AuthLoanInfoActivityPermissionsDispatcher. Relationships come from a PopUtils popup whose
 * callback writes into whichever slot selectRelationType names. Each chosen coded string keeps its
 * first character as the value sent to the server and shows the rest on screen. initData validates
 * the shared fields and builds the payload, and goLoanAuthResult posts it and finishes this screen
 * on either reply.
 */
package com.renvora.loan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.PopUtils;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.PermissionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation pairs with AuthLoanInfoActivityPermissionsDispatcher, whose static methods call
 * the permission-annotated methods below. Those methods are package-private so that class can
 * reach them.
 */
@RuntimePermissions
public class AuthLoanInfoActivity extends BaseActivity {

    /**
     * Codes 1 to 4 all arrive in onActivityResult, so they must stay distinct. The two contact
     * codes reach the picker through requestContactID.
     */
    private static final int INDUSTRY_REQUESTCODE = 1;
    private static final int OCCUPATION_REQUESTCODE = 2;
    private static final int REQUESTCODE_PIC_CONTACK1 = 3;
    private static final int REQUESTCODE_PIC_CONTACK2 = 4;
    @BindView(R.id.tv_industry)
    TextView tv_industry;
    @BindView(R.id.tv_occupation)
    TextView tv_occupation;
    @BindView(R.id.tv_contact1)
    TextView tv_contact1;
    @BindView(R.id.tv_contact2)
    TextView tv_contact2;
    @BindView(R.id.tv_relation1)
    TextView tv_relation1;
    @BindView(R.id.tv_relation2)
    TextView tv_relation2;
    /**
     * Entries from R.array.loan_relation. Each keeps a leading code character used in the payload,
     * followed by the text shown to the user.
     */
    private String[] relationtAttrs;
    /**
     * Entry count passed to the popup. The popup callback only applies a selection while this
     * still equals the array length.
     */
    private int Max = 0;

    private Context mContext = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_auth_info);
        ButterKnife.bind(this);
        // Kept because the network callbacks and the permission notices below need a Context after
        // onCreate returns.
        mContext = this;
        relationtAttrs = getResources().getStringArray(R.array.loan_relation);
        Max = relationtAttrs.length;
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location is re-read on every onStart, so a value that became available while the screen
        // was hidden is used on return.
        this.getLocationData();
    }

    /**
     * Fills LATITUDE and LONGITUDE from LocationUtil. Each coordinate separately falls back to the
     * value stored on the account when the live reading is empty, and both are sent in the
     * submitted payload.
     */
    private void getLocationData() {
        LATITUDE = LocationUtil.getLatitude();
        LONGITUDE = LocationUtil.getLongtitude();
        if (TextUtils.isEmpty(LATITUDE)) {
            LATITUDE = AccountManager.getInstance().bInfo.getLATITUDE();
        }
        if (TextUtils.isEmpty(LONGITUDE)) {
            LONGITUDE = AccountManager.getInstance().bInfo.getLONGTITUDE();
        }
    }

    private void initView() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText(getResources().getString(R.string.loan));
        TextView textview = (TextView) findViewById(R.id.title_tv_amount);
        textview.setVisibility(View.VISIBLE);
        textview.setText("关闭");
        // The close button asks RemoveActivity to drop the earlier loan-flow screens by name.
        textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                RemoveActivity("AuthLoan2Activity");
                RemoveActivity("AuthLoan1Activity");
                RemoveActivity("ApplyLoanActivity");
            }
        });
        // The popup reports the chosen row index po. formatStrings keeps both order and length, so
        // po indexes relationtAttrs directly: the full entry, code included, is stored, and only
        // its text part is shown. For example, choosing the third row stores relationtAttrs[2]
        // into relation1 or relation2, depending on selectRelationType.
        PopUtils.getInstance().setContentInterface(new PopUtils.contentInterface() {
            @Override
            public void selectContent(String content, int po) {
                if (Max == relationtAttrs.length){
                    if (1 == selectRelationType){
                        relation1 = relationtAttrs[po];
                        tv_relation1.setText(relation1.substring(1));
                    } else if (2 == selectRelationType){
                        relation2 = relationtAttrs[po];
                        tv_relation2.setText(relation2.substring(1));
                    }
                }
            }
        });
    }

    /**
     * Holds 1 or 2 and is set just before each popup opens, so the shared PopUtils callback knows
     * which contact's relationship to fill.
     */
    private int selectRelationType = 1;
    /**
     * The selection fields hold the full coded strings. An empty value means nothing has been
     * chosen yet, which initData rejects.
     */
    private String industry = "";
    private String occupation = "";
    private String contact1Phone = "";
    private String contact2Phone = "";
    private String contact1Name = "";
    private String contact2Name = "";
    private String relation1 = "";
    private String relation2 = "";
    public String LONGITUDE = "";
    public String LATITUDE = "";
    /**
     * One handler serves all seven rows. Each contact row records its slot in requestContactID
     * before the permission check, because the picker may only open later, after the user answers
     * the permission prompt.
     */
    @OnClick(value = {R.id.rl_industry, R.id.rl_occupation, R.id.rl_contact1, R.id.rl_contact2,
            R.id.rl_relation1 ,R.id.rl_relation2, R.id.submit_btn})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.rl_industry:
                ChooseStringActivity.newInstance(this, "行业选择", getResources().getStringArray(R.array.loan_industry), INDUSTRY_REQUESTCODE);
                break;
            case R.id.rl_occupation:
                ChooseStringActivity.newInstance(this, "职业选择", getResources().getStringArray(R.array.loan_occupation), OCCUPATION_REQUESTCODE);
                break;
            case R.id.rl_contact1:
                requestContactID = REQUESTCODE_PIC_CONTACK1;
                AuthLoanInfoActivityPermissionsDispatcher.showContactWithPermissionCheck(this);
                break;
            case R.id.rl_contact2:
                requestContactID = REQUESTCODE_PIC_CONTACK2;
                AuthLoanInfoActivityPermissionsDispatcher.showContactWithPermissionCheck(this);
                break;
            case R.id.rl_relation1:
                this.selectRelationType = 1;
                // The popup is anchored on the contact's name view and lists relationships with
                // their code character stripped.
                PopUtils.getInstance().initPopwindow(AuthLoanInfoActivity.this, tv_contact1,Max, this.formatStrings(relationtAttrs));
                break;
            case R.id.rl_relation2:
                this.selectRelationType = 2;
                PopUtils.getInstance().initPopwindow(AuthLoanInfoActivity.this, tv_contact2, Max, this.formatStrings(relationtAttrs));
                break;
            case R.id.submit_btn:
                goLoanAuthResult();
                break;
        }
    }

    /**
     * Returns a same-length copy in which each entry loses its first character, for example "Xabc"
     * becomes "abc". Empty entries are copied unchanged, so the popup indexes still line up with
     * the source array.
     */
    private String[] formatStrings(String[] arr) {
        String[] formatArr = new String[arr.length];
            for (int i = 0 ; i < arr.length ; i++ ) {
                if (arr[i].length() > 0) {
                    formatArr[i] = arr[i].substring(1);
                } else {
                    formatArr[i] = arr[i];
                }
            }
        return formatArr;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the current values unchanged.
        if (resultCode == RESULT_OK) {
            // The chooser returns the full coded string under "data". The full value is kept for
            // submission, and the view shows it without its first character.
            String content = data.getStringExtra("data");
            if (INDUSTRY_REQUESTCODE == requestCode) {
                industry = content;
                tv_industry.setText(content.substring(1));
            } else if (OCCUPATION_REQUESTCODE == requestCode) {
                occupation = content;
                tv_occupation.setText(content.substring(1));
            } else if (REQUESTCODE_PIC_CONTACK1 == requestCode || REQUESTCODE_PIC_CONTACK2 == requestCode) {
                initContactView(data, requestCode);
            }
        }
    }

    /**
     * Holds REQUESTCODE_PIC_CONTACK1 or REQUESTCODE_PIC_CONTACK2 for the pending picker, and stays
     * -1 until a contact row is tapped.
     */
    private int requestContactID = -1;
    /**
     * Reads the picked phone row, normalizes the number, and rejects an empty phone or name and
     * any duplicate of the other contact, each with a toast. Otherwise it stores the result in the
     * slot that requestCode names. Any exception during the query or the reads shows a toast
     * suggesting manual entry, and the cursor is closed in every case.
     */
    private void initContactView(Intent data, int requestCode) {
        Cursor cursor = null;
        try {
            // 获取联系人的Uri
            Uri contactUri = data.getData();
            // 查询联系人
            cursor = getContentResolver().query(contactUri, null, null, null, null);
            // 如果查询到联系人
            if (cursor != null && cursor.moveToFirst()) {
                // 获取联系人的手机号
                String phonenumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                // Normalization example: "+86 139 1234-5678" loses the "+86" prefix, then all
                // whitespace, then the hyphens, giving "13912345678".
                String phone = "";
                if (phonenumber.startsWith("+86")) {
                    phone = phonenumber.substring(3);
                } else {
                    phone = phonenumber;
                }
                phone = phone.replaceAll("\\s*", "");
                phone = phone.replaceAll("-", "");
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                if (TextUtils.isEmpty(phone)) {
                    toastShort("联系人手机号为空");
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    toastShort("联系人姓名为空");
                    return;
                }
                if (REQUESTCODE_PIC_CONTACK1 == requestCode) {
                    // Duplicate checks run only once the other slot holds both a name and a phone.
                    // Otherwise the new contact is accepted as it is.
                    if (!TextUtils.isEmpty(contact2Name) && !TextUtils.isEmpty(contact2Phone)) {
                        if (name.equals(contact2Name)) {
                            toastShort("与联系人2姓名相同");
                            return;
                        }
                        if (phone.equals(contact2Phone)) {
                            toastShort("与联系人2手机号相同");
                            return;
                        }
                    }
                    // Names over 10 characters are cut to their first 9 plus "...", so a
                    // 15-character name becomes 12 characters. That truncated form is what later
                    // duplicate checks and the payload use.
                    if (name.length() > 10) {
                        name = name.substring(0, 9) + "...";
                    }
                    contact1Name = name;

                    contact1Phone = phone;
                    tv_contact1.setText(name);
                } else if (REQUESTCODE_PIC_CONTACK2 == requestCode) {
                    if (!TextUtils.isEmpty(contact1Name) && !TextUtils.isEmpty(contact1Phone)) {
                        if (name.equals(contact1Name)) {
                            toastShort("与联系人1姓名相同");
                            return;
                        }
                        if (phone.equals(contact1Phone)) {
                            toastShort("与联系人1手机号相同");
                            return;
                        }
                    }
                    if (name.length() > 10) {
                        name = name.substring(0, 9) + "...";
                    }
                    contact2Name = name;

                    contact2Phone = phone;
                    tv_contact2.setText(name);
                }
            }
        } catch (Exception e) {
            toastLong("亲，选择失败了，改为手动输入试试吧！");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * initData returning null means it has already shown a toast, so nothing is sent. The progress
     * indicator is dismissed in both callbacks.
     */
    public void goLoanAuthResult() {
        JSONObject jobj = initData();
        if (jobj == null) return;
        this.showProgress(this);
        JSONObject getReq = WebJsonHelper.webJson(CommandBean.LOAN_INFO_POST, jobj);
        VolleyHelper.getInstance().addSSLTask(getReq, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                toastShort(msg);
                Intent loan = new Intent(mContext, ApplyLoanActivity.class);
                loan.putExtra("ERROR_NOTI", "0");
                mContext.startActivity(loan);
                finish();
            }

            @Override
            public void onResponse_Body(int type, String resp, JSONObject body) throws JSONException {
                dismissProgress();
                // A CERT_STATUS of "1" leads to the ID-photo upload step. Any other value, or a
                // missing one, leads to AuthLoan2Activity. This screen finishes in both cases.
                if ("1".equals(body.optString("CERT_STATUS"))) {
                    mContext.startActivity(UploadIdPhotoActivity.getLoanInstance(AuthLoanInfoActivity.this));
                } else {
                    Intent authloan2 = new Intent(mContext, AuthLoan2Activity.class);
                    mContext.startActivity(authloan2);
                    switchPage();
                }
                finish();
            }
        });
    }

    /**
     * Checks the fields in a fixed order (industry, occupation, contact 1, contact 2, relationship
     * 1, relationship 2) and toasts only the first missing one. On success each coded selection
     * contributes just its first character, so a relation stored as "2xyz" is sent as "2"; names
     * and phones go as stored.
     */
    private JSONObject initData() {
        String industry = this.industry;
        String occupation = this.occupation;
        if (TextUtils.isEmpty(industry)) {
            toastShort("请先选择行业");
            return null;
        }
        if (TextUtils.isEmpty(occupation)) {
            toastShort("请先选择职业");
            return null;
        }
        if (TextUtils.isEmpty(contact1Name) || TextUtils.isEmpty(contact1Phone)) {
            toastShort("请选择联系人1");
            return null;
        }
        if (TextUtils.isEmpty(contact2Name) || TextUtils.isEmpty(contact2Phone)) {
            toastShort("请选择联系人2");
            return null;
        }
        if (TextUtils.isEmpty(relation1)) {
            toastShort("请选择联系人1的关系");
            return null;
        }
        if (TextUtils.isEmpty(relation2)) {
            toastShort("请选择联系人2的关系");
            return null;
        }

        JSONArray contacts = new JSONArray();
        JSONObject contact1 = new JSONObject();
        JSONObject contact2 = new JSONObject();
        try {

            contact1.put("name", contact1Name);
            contact1.put("phone", contact1Phone);
            contact1.put("relationship", relation1.substring(0, 1));
            contact2.put("name", contact2Name);
            contact2.put("phone", contact2Phone);
            contact2.put("relationship", relation2.substring(0, 1));
            contacts.put(contact1);
            contacts.put(contact2);
        } catch (Exception e) {
        }

        JSONObject jobj = new JSONObject();
        try {
            // USERMP carries the customer id from AccountManager. The coordinates are empty
            // strings if neither the live reading nor the account had them.
            jobj.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            jobj.put("INDUSTRY", industry.substring(0, 1));
            jobj.put("JOB_TITLE", occupation.substring(0, 1));
            jobj.put("CONTACTS", contacts);
            jobj.put("LONGITUDE", LONGITUDE);
            jobj.put("LATITUDE", LATITUDE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        return jobj;
    }



    /**
     * Runs only when READ_CONTACTS is granted. It opens the system picker on phone data rows, so
     * the returned URI has the DATA1 and DISPLAY_NAME columns that initContactView reads.
     * requestContactID becomes the request code, which lets onActivityResult tell the two slots
     * apart.
     */
    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    void showContact() {
        AppLogger.e("PERMISSION", "showCamera");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent, requestContactID);
    }

    @OnPermissionDenied(Manifest.permission.READ_CONTACTS)
    void onContactDenied() {
        AppLogger.e("PERMISSION", "onCameraDenied");
        PermissionUtil.showContackNoti(this.mContext);
    }

    /**
     * Shows the same contacts notice used for denial, then proceeds with the request.
     */
    @OnShowRationale(Manifest.permission.READ_CONTACTS)
    void showRationaleForContact(PermissionRequest request) {
        AppLogger.e("PERMISSION", "showRationaleForCamera");
        PermissionUtil.showContackNoti(this.mContext);
        request.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.READ_CONTACTS)
    void onContactNeverAskAgain() {
        AppLogger.e("PERMISSION", "onCameraNeverAskAgain");
        PermissionUtil.showContackNoti(this.mContext);
    }

    /**
     * Results must be forwarded to the dispatcher, or a granted prompt would never open the
     * picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AuthLoanInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
