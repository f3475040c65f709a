/*
 * onCreate builds the three choice lists and wires the area picker and submit button, then
 * prefills the form when asked. Picking an area goes through SelectRegionActivity, and
 * onActivityResult stores the region ids in the fields that submit later sends. submit checks the
 * area text and address, posts the form, and on success hands the server's status back to the
 * caller and closes. The region id fields are shared by initData, onActivityResult and submit, and
 * hold whichever of the prefill or the last pick came later.
 */
package com.renvora.creditBorrow;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.activity.SelectRegionActivity;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.AuthBean.PersonAuthBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Personal-information form of the credit-borrow authentication (education, marital status,
 * housing, home address), the sibling of WorkAuthActivity. With flag 2 it is prefilled from the
 * PersonAuthBean extra. It posts to /CustomerInfo and returns the resulting status as
 * "personstatues". The choices are sent as their position in the list, as the work form does.
 */
public class PersonAuthActivity extends BaseActivity {

    /** Kept to the lower 16 bits that FragmentActivity accepts as a request code. */
    private static final int REQUEST_ADDRESS = 629141 & 0xffff;

    private Spinner spEducation;
    private Spinner spMarriage;
    private Spinner spHouseType;
    private TextView tvArea;
    private EditText etAddressDetail;
    /**
     * Set by initData or onActivityResult and sent unchanged by submit, which checks only the
     * shown area text, not these ids.
     */
    private String provinceId = "", cityId = "", districtId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uibase_activity_person_auth);
        ((TextView) findViewById(R.id.title)).setText(R.string.uibase_title_person_auth);
        // Each spinner starts at position 0, and that position is what submit sends if the user
        // never changes it.
        spEducation = initSpinner(R.id.uibase_sp_education, R.array.uibase_education);
        spMarriage = initSpinner(R.id.uibase_sp_marriage, R.array.uibase_marriage);
        spHouseType = initSpinner(R.id.uibase_sp_house_type, R.array.uibase_house_type);
        tvArea = (TextView) findViewById(R.id.uibase_tv_area);
        etAddressDetail = (EditText) findViewById(R.id.uibase_et_address_detail);
        tvArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                // The pick comes back through onActivityResult, matched by REQUEST_ADDRESS.
                startActivityForResult(new Intent(PersonAuthActivity.this, SelectRegionActivity.class), REQUEST_ADDRESS);
            }
        });
        findViewById(R.id.uibase_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // A missing flag reads as -1, so only an explicit 2 with a non-null bean prefills;
        // otherwise the form starts empty.
        if (getIntent().getIntExtra("flag", -1) == 2) {
            PersonAuthBean bean = (PersonAuthBean) getIntent().getSerializableExtra("PersonAuthBean");
            if (bean != null) {
                initData(bean);
            }
        }
    }

    private Spinner initSpinner(int id, int arrayId) {
        Spinner spinner = (Spinner) findViewById(id);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    private void initData(PersonAuthBean bean) {
        select(spEducation, bean.getEducation());
        select(spMarriage, bean.getIsmarriage());
        select(spHouseType, bean.getHouseType());
        provinceId = bean.getProvinceid();
        cityId = bean.getCityid();
        districtId = bean.getAreaid();
        // The three names are joined with no separator, in province, city, district order, as
        // onActivityResult also builds them.
        tvArea.setText(bean.getProvinceName() + bean.getCityName() + bean.getAreaName());
        etAddressDetail.setText(bean.getAddressDetail());
    }

    /**
     * A stored choice is applied only if it is a non-negative digit string below the item count;
     * for example "3" on a three-item list is ignored and the spinner keeps position 0.
     */
    private void select(Spinner spinner, String position) {
        if (!TextUtils.isEmpty(position) && TextUtils.isDigitsOnly(position)
                && Integer.parseInt(position) < spinner.getCount()) {
            spinner.setSelection(Integer.parseInt(position));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled pick, or a reply without extras leave the form and ids as
        // they were.
        if (requestCode != REQUEST_ADDRESS || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        RegionBean province = (RegionBean) bundle.get("province");
        RegionBean city = (RegionBean) bundle.get("city");
        RegionBean district = (RegionBean) bundle.get("district");
        String area = "";
        // A missing province or city keeps its earlier id, while the shown text holds only the
        // parts that came back.
        if (province != null) {
            area += province.getREGION_NAME();
            provinceId = province.getREGION_ID();
        }
        if (city != null) {
            area += city.getREGION_NAME();
            cityId = city.getREGION_ID();
        }
        // A city without districts ends the choice without one.
        districtId = "";
        if (district != null) {
            area += district.getREGION_NAME();
            districtId = district.getREGION_ID();
        }
        // This text is what submit checks to decide that an area was chosen.
        tvArea.setText(area);
    }

    private void submit() {
        if (TextUtils.isEmpty(tvArea.getText())) {
            toastShort(getString(R.string.uibase_person_area_missing));
            return;
        }
        // Trimmed, so input of only spaces counts as missing.
        String addressDetail = etAddressDetail.getText().toString().trim();
        if (TextUtils.isEmpty(addressDetail)) {
            toastShort(getString(R.string.uibase_person_address_missing));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().getCustomerId());
            params.put("operate", "save");
            // Choices go as their list position in string form; the third item is sent as "2".
            params.put("education", String.valueOf(spEducation.getSelectedItemPosition()));
            params.put("ismarriage", String.valueOf(spMarriage.getSelectedItemPosition()));
            params.put("houseType", String.valueOf(spHouseType.getSelectedItemPosition()));
            params.put("provinceid", provinceId);
            params.put("cityid", cityId);
            params.put("areaid", districtId);
            params.put("addressDetail", addressDetail);
        } catch (JSONException e) {
            // The error is only logged, and the request still goes out with whatever keys were put
            // before it.
            AppLogger.e(e.toString());
        }
        // The progress view stays until one of the two callbacks dismisses it.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(CommonLoan.PERSON_AUTH, WebJsonHelper.webJson(CommandBean.COMMONBEAN, params), new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorInfo) {
                dismissProgress();
                // On error the form stays open with its input, so the user can submit again.
                toastShort(errorInfo);
            }

            @Override
            public void onResponse_Body(int statusCode, String info, JSONObject body) throws JSONException {
                dismissProgress();
                // The whole reply body is parsed as a PersonAuthBean, and only its customer-info
                // status is passed on.
                PersonAuthBean bean = new Gson().fromJson(body.toString(), PersonAuthBean.class);
                Intent intent = new Intent();
                // An empty string is returned when parsing gives no bean.
                intent.putExtra("personstatues", bean == null ? "" : bean.getCustomerInfoStatus());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
