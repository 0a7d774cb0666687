/*
 * Binds a phone number field to an optional country-code picker. The constructor splits the
 * initial phone into a code and a number, then either shows a tappable zone area backed by a
 * drop-down list of code/name pairs from getZoneList, or shows a placeholder when that list is
 * null or empty. Picking a different code updates countryCode and its label, then sets the editor
 * text again. The editor's done action hands the bare number to onPhoneChanged, while getFullPhone
 * joins the current countryCode with the editor text.
 */
package com.netease.mobile.link.widget.editor;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.netease.mobile.link.R;
import com.netease.mobile.link.helper.PhoneFormat;
import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.login.TextPair;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.popup.DropListWindow;

import java.util.ArrayList;

public abstract class PhoneZoneEditor {

    private final Activity activity;
    private boolean zoneSelectable;

    public final ClearableInputHelper phoneEditor;

    /**
     * Starts from the code parsed out of the initial phone, is replaced whenever the user picks a
     * different zone, and can stay null or empty when there is no picker.
     */
    String countryCode;
    final private View placeholderView;
    final private TextView zoneText;
    private final View zoneArea;
    /**
     * Stays null when no zone list is supplied; showZoneList and the zone-area click both check
     * for null before using it.
     */
    DropListWindow<TextPair> zoneDialog;

    /**
     * Called from the constructor before the subclass constructor body runs, so an override must
     * not depend on fields the subclass sets there; a null or empty result turns the picker off.
     */
    public abstract ArrayList<TextPair> getZoneList();

    /**
     * Also called during construction, and used only as the hint of the phone field.
     */
    public abstract String getInitialPhone();

    public abstract void onPhoneChanged(String phone);

    public PhoneZoneEditor(final Activity activity, final View container, String initialPhone) {
        this.activity = activity;
        this.zoneDialog = null;

        PhoneFormat.PhoneParts parts = PhoneFormat.parse(initialPhone);

        this.countryCode = parts.countryCode;
        this.zoneSelectable = true;

        this.placeholderView = container.findViewById(R.id.mobile_link__zone_view_placeholder);
        this.zoneText = (TextView) container.findViewById(R.id.mobile_link__show_area_zone_view);

        final ArrayList<TextPair> zoneList = getZoneList();
        this.zoneArea = container.findViewById(R.id.mobile_link__mobile_international_area_zone);

        // 支持切换国家区号的情况
        if (null != zoneList && zoneList.size() > 0) {
            if (TextUtils.isEmpty(countryCode)) {
                // A picker always needs a selected code, so an empty parsed code falls back to 86
                // and the label shows it at once.
                countryCode = "86";
            }
            zoneArea.setVisibility(View.VISIBLE);
            this.placeholderView.setVisibility(View.GONE);
            this.zoneText.setVisibility(View.GONE);

            final TextView zoneCodeView = (TextView)zoneArea.findViewById(R.id.mobile_link__mobile_area_zone);
            zoneCodeView.setText(PhoneFormat.withCountryCode(countryCode));
            final View zoneSelector = zoneArea.findViewById(R.id.mobile_link__mobile_area_zone_selector);

            zoneDialog = new DropListWindow<TextPair>(zoneList, R.layout.mobile_link__popup_country_zone_list,
                    R.id.mobile_link__mobile_zone_list, R.layout.mobile_link__popup_country_zone_list_item,
                    R.dimen.mobile_link__popup_country_zone_list_item_height, R.dimen.mobile_link__border_1_5,
                    R.dimen.mobile_link__country_zone_list_item_width, container, R.dimen.mobile_link__space_0) {
                @Override
                public void bindItem(View view, TextPair object) {
                    final TextPair pair = (TextPair) object;
                    // A null pair leaves the row unbound and without a click listener.
                    if (null != pair) {
                        ((TextView)view.findViewById(R.id.mobile_link__phone_zone_country)).setText(pair.second);
                        ((TextView)view.findViewById(R.id.mobile_link__phone_zone_number)).setText(PhoneFormat.withCountryCode(pair.first));

                        view.setOnClickListener(new CustomClickListener() {
                            @Override
                            public void onCustomClick(View v) {
                                // The list is closed before the code is applied, whether or not
                                // the picked code differs.
                                showZoneList(false);
                                // TextUtils.equals accepts a null countryCode, so picking the code
                                // that is already selected changes nothing.
                                if (!TextUtils.equals(countryCode, pair.first)) {
                                    // 区号变化后重新设置号码，刷新输入内容
                                    countryCode = pair.first;
                                    zoneCodeView.setText(PhoneFormat.withCountryCode(countryCode));

                                    // phoneEditor is assigned later in the constructor, but this
                                    // runs only on a click after construction, so it is set by
                                    // then.
                                    final String phone = phoneEditor.getText();
                                    phoneEditor.setText(phone);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onDismissed() {
                    // The isShowing check in showZoneList makes this a no-op when the window is
                    // already closed.
                    showZoneList(false);
                }
            };

            zoneArea.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    if (null != zoneDialog) {
                        showZoneList(true);
                    }
                }
            });
            // Returns false so the touch still reaches the click listener; it only mirrors the
            // pressed state onto the selector.
            zoneArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // The masked action drops the pointer-index bits, so multi-touch events still
                    // match these cases.
                    switch (MotionEventCompat.getActionMasked(motionEvent)) {
                        case MotionEvent.ACTION_DOWN:
                            zoneSelector.setPressed(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            zoneSelector.setPressed(false);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } else {
            zoneArea.setVisibility(View.GONE);
            this.placeholderView.setVisibility(View.VISIBLE);
            this.zoneText.setVisibility(View.GONE);
        }

        // Built after the zone setup; the done listener reads the editor's own text and reports
        // only the local number, never the country code.
        phoneEditor = new ClearableInputHelper((EditText)container.findViewById(R.id.mobile_link__phone),
                container.findViewById(R.id.mobile_link__delete),
                new ViewUtils.ThrottledClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        final String phone = phoneEditor.getText();
                        getFullPhone();
                        PhoneZoneEditor.this.onPhoneChanged(phone);
                    }
                }) {
            @Override
            public String transformText(String originalText) {
                // Strips outer whitespace and every inner space, e.g. " 138 0013 8000 " becomes
                // "13800138000".
                return originalText.trim().replace(" ", "");
            }
        };

        this.phoneEditor.setHint(getInitialPhone());
        // An empty parsed number leaves the field empty, so the hint from getInitialPhone stays
        // visible.
        if (!TextUtils.isEmpty(parts.number)) {
            this.phoneEditor.setText(parts.number);
        }
    }

    /**
     * Showing also needs zoneSelectable to be true; both directions check isShowing first, so
     * repeated calls do nothing extra.
     */
    public final void showZoneList(boolean show) {
        if (null == zoneDialog) {
            return;
        }

        if (show) {
            if (!zoneSelectable) {
                return;
            }

            if (!zoneDialog.isShowing()) {
                zoneDialog.show(activity, new DropListWindow.ShowCallback() {

                });
            }
        } else {
            if (zoneDialog.isShowing()) {
                zoneDialog.dismiss();
            }
        }
    }

    public final void showZoneCode(String displayCode) {
        // 当前只支持展示，不支持选择的情况
        if (TextUtils.isEmpty(displayCode)) {
            return;
        }

        // A code such as "86" is shown as "+86", while "+86" is kept unchanged; only the label
        // changes, so getFullPhone still uses the parsed or picked countryCode.
        if (!displayCode.startsWith("+")) {
            displayCode = "+" + displayCode;
        }
        this.zoneText.setText(displayCode);
        this.zoneText.setVisibility(View.VISIBLE);
        this.placeholderView.setVisibility(View.GONE);

        this.zoneArea.setVisibility(View.GONE);
    }

    public final String getFullPhone() {
        // Reads the editor text at call time, so it reflects the last picked code and the current
        // number; countryCode may be null or empty when there was no picker and the initial phone
        // had no code.
        return PhoneFormat.join(countryCode, phoneEditor.getText());
    }

}
