/*
 * Loads the cached user into the form when the screen is created, then sends the edited fields to
 * the server when the user taps save. Display name and gender are read straight from their views
 * at save time. Birth date is kept apart in birthDate, in server form, and only the date picker
 * changes it, so the text field is display-only. editProfileTask holds the one save that may be in
 * flight, and both a new save and onDestroy cancel it.
 */
package com.dravonex.fastprint.user;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.framework.utils.DateFormatUtils;
import com.dravonex.fastprint.framework.view.SimpleToolbarNavigationClickListener;
import com.dravonex.fastprint.models.data.user.Gender;
import com.dravonex.fastprint.models.data.user.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;

/**
 * Edits the display name, birth date and gender of the signed-in user. The form starts from the
 * cached user; after the server accepts the change, the cached user is replaced by the server's
 * answer and the screen finishes with RESULT_OK.
 */
public class UserProfileEditorActivity extends AbstractProgressActivity {

    private EditText displayNameView;
    private EditText birthDateView;
    private RadioGroup genderGroup;
    /**
     * Birth date in the server format. It stays the cached one until a date is picked.
     */
    private String birthDate;

    /**
     * The save request in flight. It is null until the first save, so CallUtils.cancel receives
     * null on the first click.
     */
    private Call editProfileTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile_editor);
        Toolbar toolbar = findViewById(R.id.toolbarView);
        toolbar.setNavigationOnClickListener(new SimpleToolbarNavigationClickListener(this));
        setSupportActionBar(toolbar);

        displayNameView = findViewById(R.id.displayNameView);
        birthDateView = findViewById(R.id.birthDateView);
        genderGroup = findViewById(R.id.genderGroup);
        birthDateView.setOnClickListener(new OnBirthDateClickListener());
        findViewById(R.id.submitView).setOnClickListener(new OnSubmitClickListener());

        // fillForm reads fields off the user without a null check, so this screen needs a cached
        // user to exist before it opens.
        fillForm(DoubleA.getInstance().getUser());
    }

    @Override
    protected String getScreenName() {
        return "edit_profile";
    }

    /**
     * birthDate takes the server string as it is. If that string is null or does not parse as
     * yyyy-MM-dd, the field shows empty, but the raw value is still sent back on save unless a new
     * date is picked. For example, "1990-01-01" parses to 1 January 1990 and is shown in profile
     * format.
     */
    private void fillForm(User user) {
        displayNameView.setText(user.getDisplayName());
        birthDate = user.getBirthDate();
        Date date = parseServerDate(birthDate);
        birthDateView.setText(date == null ? "" : DateFormatUtils.formatProfileDate(date));
        // A user without a gender starts on "not specified".
        Gender gender = user.getGender() == null ? Gender.NOT_SPECIFIED : user.getGender();
        // MALE and FEMALE map to their own buttons, and every other value checks notSpecifiedView.
        genderGroup.check(gender == Gender.MALE ? R.id.maleView : gender == Gender.FEMALE ? R.id.femaleView : R.id.notSpecifiedView);
    }

    /**
     * Reverses the mapping in fillForm. If no button is checked, the id is -1, which matches
     * neither branch and yields NOT_SPECIFIED.
     */
    private Gender getSelectedGender() {
        int checked = genderGroup.getCheckedRadioButtonId();
        if (checked == R.id.maleView) {
            return Gender.MALE;
        } else if (checked == R.id.femaleView) {
            return Gender.FEMALE;
        }
        return Gender.NOT_SPECIFIED;
    }

    /**
     * Returns null for null input or for text that does not fit the pattern, and callers treat
     * null as "no date". Locale.US keeps the parse independent of the device language. A new
     * formatter is made on each call rather than shared.
     */
    private static Date parseServerDate(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    private void editProfile() {
        // Cancels an earlier save so only the latest answer is applied.
        CallUtils.cancel(editProfileTask);
        // The name is sent untrimmed. birthDate may be null here when the user had none and no
        // date was picked.
        editProfileTask = getApiClient().editProfile(displayNameView.getText().toString(), birthDate, getSelectedGender().getValue());
        // Only onSuccess is overridden, so a failed save is left to ProgressCallback's own error
        // handling and the screen stays open.
        editProfileTask.enqueue(new ProgressCallback<User>(getContext(), this) {
            @Override
            public void onSuccess(User user) {
                // The profile screen re-reads the cached user on RESULT_OK.
                DoubleA.getInstance().setUser(user);
                // The result is set before finish so that the caller receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private class OnSubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The event is tracked on every click, including repeated clicks that cancel an
            // earlier save.
            getTracker().trackEvent("ui_action", "click", "save_profile_button");
            editProfile();
        }
    }

    private class OnBirthDateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The picker opens on the current birth date, or on today without one.
            final Calendar c = Calendar.getInstance();
            Date current = parseServerDate(birthDate);
            if (current != null) {
                c.setTime(current);
            }

            DatePickerDialog dialog = new DatePickerDialog(UserProfileEditorActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picker's month is 0-based, like Calendar's, so picking 5 March 1990
                    // gives monthOfYear 2 and needs no adjustment. The time of day is left at the
                    // current time and is lost once the date is formatted.
                    Calendar selectedTime = Calendar.getInstance();
                    selectedTime.set(year, monthOfYear, dayOfMonth);
                    Date date = selectedTime.getTime();
                    // This is the only place birthDate changes after fillForm. If the dialog is
                    // dismissed, the saved date is kept.
                    birthDate = DateFormatUtils.formatServerDate(date);
                    birthDateView.setText(DateFormatUtils.formatProfileDate(date));
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            // No future birth dates.
            dialog.getDatePicker().setMaxDate(new Date().getTime());

            // The dialog opens on the date worked out above, and the earliest allowed date is left
            // at the picker's default.
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a save still pending when the screen goes away, so that onSuccess cannot call
        // setResult and finish on a destroyed activity.
        CallUtils.cancel(editProfileTask);
        super.onDestroy();
    }
}
