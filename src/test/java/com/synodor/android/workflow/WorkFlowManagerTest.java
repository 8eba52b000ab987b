package com.synodor.android.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.ui.SharePostFragment;
import com.synodor.android.workflow.models.FormElement;
import com.synodor.android.workflow.viewholders.CheckBoxViewHolder;
import com.synodor.android.workflow.viewholders.FileUploadViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

/**
 * The workflow list that WorkFlowManager loads at sign-in shows in the drawer's forms list; a form
 * opens from it, fetched from the back-end stand-in, and submits through its Submit button; its
 * process's next form, the share form, shares the report with the approver picked on the share screen;
 * a report shared with the user opens from its row in her notification centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WorkFlowManagerTest {
    private StandIns servers;
    private ActivityController<ConvoMain> app;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
        servers.pointAppAt(org.robolectric.RuntimeEnvironment.getApplication());
        com.synodor.android.util.Config.getConfig(true); // read again, as the app does when its setting changes: an earlier test's stand-ins are gone
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            app.pause().stop().destroy();
        }
        servers.stop();
    }

    @Test
    public void formListLoadsAndAFormSubmits() throws Exception {
        bobSharesAReportWithAlice();
        ConvoMain main = aliceOpensFormsList();
        View window = main.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> main.getLastFragment() instanceof WorkFlowFormsListFragment, 5000));
        assertTrue(AppDriver.texts(main).toString(), AppDriver.waitFor(() -> AppDriver.texts(main).contains("Incident report"), 5000));
        RecyclerView forms = main.findViewById(R.id.formsRV);
        AppDriver.screenshot(main, "workflow-list");
        AppDriver.tap(window, forms.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(AppDriver.waitFor(() -> main.getLastFragment() instanceof WorkFlowFormFragment, 5000));
        assertTrue(AppDriver.texts(main).toString(), AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("Submit"), 10000));

        // the required fields filled as a user does: text typed, an option picked from the dropdown
        ((TextView) main.findViewById(R.id.textInputEditText)).setText("Forklift blocks aisle 3");
        AutoCompleteTextView severity = main.findViewById(R.id.filled_exposed_dropdown);
        severity.showDropDown();
        assertTrue(AppDriver.waitFor(severity::isPopupShowing, 2000));
        ViewGroup options = (ViewGroup) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        AppDriver.tap(options.getRootView(), options.getChildAt(2));
        AppDriver.waitWhileTimePasses(() -> !severity.isPopupShowing(), 2000);
        assertEquals("High", severity.getText().toString());
        // typed "Med" leaves Medium alone in the list: the option tapped is the one stored
        severity.setText("Med");
        assertTrue(AppDriver.waitFor(() -> severity.getAdapter().getCount() == 1, 2000));
        severity.showDropDown();
        assertTrue(AppDriver.waitFor(severity::isPopupShowing, 2000));
        ViewGroup narrowed = (ViewGroup) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        AppDriver.tap(narrowed.getRootView(), narrowed.getChildAt(0));
        AppDriver.waitWhileTimePasses(() -> !severity.isPopupShowing(), 2000);
        RecyclerView fields = main.findViewById(R.id.form_recycler_view);
        assertEquals("Medium", ((FormElement) fields.findContainingItemView(severity).getTag()).getValue());
        AppDriver.screenshot(main, "workflow-form");
        AppDriver.tap(window, action(main, "Submit"));
        // the stand-in takes the form only with the required values (else "204"); the app then closes it
        assertTrue(AppDriver.waitWhileTimePasses(() -> !(main.getLastFragment() instanceof WorkFlowFormFragment), 10000));
        // the process's next form is the share form: the report goes to the approver picked there
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof SharePostFragment
                && main.getLastFragment().getView() != null, 10000));
        ListView people = main.getLastFragment().requireView().findViewById(R.id.share_post_users_list_view);
        assertTrue(AppDriver.waitFor(() -> position(people, "Bob Baker") >= 0, 5000));
        people.performItemClick(null, position(people, "Bob Baker"), 0);
        main.getLastFragment().requireView().findViewById(R.id.done_btn).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> !(main.getLastFragment() instanceof SharePostFragment)
                && bobsNotifications().contains("Alice Admin shared Incident report with you"), 10000));

        // Bob's report, shared with her: her notification's row opens it as he wrote it.
        AppDriver.tap(main, AppDriver.shownView(window, R.id.btn_notifications));
        String row = "Bob Baker shared Incident report with you";
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shownText(window, row) != null, 10000));
        AppDriver.tapOption("DON'T ALLOW"); // the feed's storage prompt
        AppDriver.screenshot(main, "workflow-shared-row");
        AppDriver.tap(main, AppDriver.shownText(window, row));
        assertTrue(AppDriver.texts(main).toString(), AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof WorkFlowFormFragment
                && AppDriver.texts(main).contains("Crane 2 leaks oil"), 10000));
        AppDriver.screenshot(main, "workflow-shared-report");
    }

    /** Alice signs in, her two forms loaded, and opens the forms list from the start screen. */
    private ConvoMain aliceOpensFormsList() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        WorkFlowManager manager = ConvoInstanceFactory.getInstance().getWorkFlowManager();
        assertTrue(AppDriver.waitFor(() -> manager.getFormList().size() == 2, 10000));
        assertTrue(AppDriver.throughOnboarding(main));
        ConvoMain.showWorkflowFormsList();
        return main;
    }

    /** A form whose date pickers give no display format opens with its fields, as the list's second row. */
    @Test
    public void leaveFormWithDatePickersOpens() throws Exception {
        ConvoMain main = aliceOpensFormsList();
        View window = main.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownText(window, "Leave request") != null, 5000));
        AppDriver.tap(window, AppDriver.shownText(window, "Leave request"));
        assertTrue(AppDriver.texts(main).toString(), AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof WorkFlowFormFragment
                && AppDriver.texts(main).containsAll(java.util.List.of("From*", "To*", "Reason", "Submit")), 10000));
        AppDriver.tapOption("DON'T ALLOW"); // the feed's storage prompt
        AppDriver.screenshot(main, "workflow-leave-form");
        // a tap on From opens its calendar
        AppDriver.tap(main, AppDriver.shownView(window, R.id.dateTextInput));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.option("Cancel") != null, 5000));
    }

    /** A form's rows as the app binds them: a box the user unchecks stays unchecked when bound again, and a file the server holds counts as uploaded. */
    @Test
    public void formRowsKeepAnUncheckedBoxAndCountAServerFile() {
        FormElement form = new Gson().fromJson("{\"type\": \"object\", \"required\": [\"agree\", \"photo\"], \"properties\": {"
                + "\"agree\": {\"title\": \"I agree\", \"type\": \"boolean\", \"default\": true, \"ui\": {\"widget\": \"checkbox\", \"order\": 1}},"
                + "\"photo\": {\"title\": \"Photo\", \"type\": \"array\", \"default\": \"[{\\\"name\\\": \\\"crane.jpg\\\", \\\"status\\\": \\\"SUCCESS\\\"}]\","
                + " \"ui\": {\"widget\": \"fileupload\", \"order\": 2}}}}", FormElement.class);
        Map<String, FormElement> rows = new HashMap<>();
        for (FormElement row : form.getAllPropertiesMap()) rows.put(row.getKey(), row);
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FrameLayout parent = new FrameLayout(context);

        CheckBoxViewHolder box = new CheckBoxViewHolder(context, parent);
        box.bind(rows.get("agree"));
        box.itemView.findViewById(R.id.easy_flow_checkbox).performClick();
        box.bind(rows.get("agree"));
        assertFalse(((CompoundButton) box.itemView.findViewById(R.id.easy_flow_checkbox)).isChecked());

        new FileUploadViewHolder(context, parent, "note-1").bind(rows.get("photo"));
        assertFalse(rows.get("photo").isValidationError());
    }

    /** Bob's report, submitted and shared with Alice through the back end's HTTP API, as his own app sends them. */
    private void bobSharesAReportWithAlice() throws Exception {
        String bob = AppDriver.session(servers, "bob@example.com", "bob123");
        String report = AppDriver.send(servers, bob, "POST", "/convo/ezflow/submitform", "{\"processId\": \"proc-incident\", \"formId\": \"form-incident\","
                + " \"params\": {\"summary\": \"Crane 2 leaks oil\", \"severity\": \"Low\"}}").body();
        String instance = JsonParser.parseString(report).getAsJsonObject().getAsJsonObject("processForm").get("processInstanceId").getAsString();
        AppDriver.send(servers, bob, "POST", "/convo/ezflow/submitform", "{\"processId\": \"proc-incident\", \"formId\": \"form-incident-share\","
                + " \"processInstanceId\": \"" + instance + "\", \"params\": {\"approver\": \"101\"}}");
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ShareBase && name.equals(((ShareBase) list.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    private String bobsNotifications() {
        return AppDriver.read(servers, "bob@example.com", "bob123", "/welrelor/v3/rest/notifications?method=getOlderNotificationCollectionForGivenTimestamAndLimit&limit=10");
    }

    private static View action(ConvoMain main, String text) {
        RecyclerView actions = main.findViewById(R.id.action_recyclerView);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View button = actions.getChildAt(i).findViewById(R.id.form_action_btn);
            if (text.contentEquals(((TextView) button).getText())) {
                return button;
            }
        }
        throw new AssertionError("no action " + text);
    }
}
