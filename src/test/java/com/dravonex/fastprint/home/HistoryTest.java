/*
 * Tests the dashboard's history tab against print tasks created through the HomeScreens helpers.
 * history taps the History tab and returns the RecyclerView of the pager's fragment at position 1.
 * row finds a row by its task name, and badge reads the text shown over the History tab in the
 * bottom bar. The tests cover newest-first order with paging at 20, the screen each task state
 * opens, the report entry in a printed task's menu, and a badge that counts paid tasks and
 * refreshes when a PaymentSuccessEvent is posted on the Otto Bus.
 */
package com.dravonex.fastprint.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.dashboard.DashboardActivity;
import com.dravonex.fastprint.framework.event.PaymentSuccessEvent;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.models.data.printer.Task;
import com.dravonex.fastprint.payment.PaymentActivity;
import com.dravonex.fastprint.printer.PrintingActivity;
import com.dravonex.fastprint.report.ReportActivity;
import com.squareup.otto.Bus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.PrintTaskRoutes;

/** J7: the history tab lists the user's print tasks and opens each by its state. */
public class HistoryTest extends HomeScreens {

    private static RecyclerView history(DashboardActivity dashboard) {
        tapTab(dashboard, "History");
        // requireView throws if the fragment at position 1 has no view yet.
        return tab(dashboard, 1).requireView().findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView list, String fileName) {
        for (View row : rows(list)) {
            if (fileName.equals(((TextView) row.findViewById(R.id.taskNameView)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("No task " + fileName);
    }

    /** The history tab's badge: the visible text over its icon, or "" when it is hidden. */
    private static String badge(DashboardActivity dashboard) {
        ArrayList<View> tabs = new ArrayList<>();
        dashboard.findViewById(R.id.bottomNavigation).findViewsWithText(tabs, "History", View.FIND_VIEWS_WITH_TEXT);
        // The matched view is the title text; its parent is the tab item that holds both the title
        // and the badge.
        View tab = (View) tabs.get(0).getParent();
        List<String> shown = new ArrayList<>();
        collectVisible(tab, shown);
        // Removing the title leaves the badge text if one is visible; with nothing else visible
        // the result is "".
        shown.remove("History");
        return shown.isEmpty() ? "" : shown.get(0);
    }

    private static void collectVisible(View view, List<String> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            shown.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectVisible(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    @Test
    public void tasksShowNewestFirstAndLoadPageByPage() throws Exception {
        signIn();
        // 21 tasks fill the first page of 20 and leave one for the second; %02d gives names such
        // as doc-01.pdf that the assertions match.
        for (int i = 1; i <= 21; i++) {
            task(String.format("doc-%02d.pdf", i));
        }
        DashboardActivity dashboard = openDashboard().get();
        RecyclerView list = history(dashboard);
        await(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("doc-21.pdf", ((TextView) rows(list).get(0).findViewById(R.id.taskNameView)).getText().toString());

        // Reaching the last row asks for the next page.
        list.scrollToPosition(19);
        // Reading rows again lets the list lay out at the new scroll position before the wait for
        // the extra item.
        rows(list);
        await(() -> list.getAdapter().getItemCount() == 21);
        List<View> rows = rows(list);
        // The oldest task, doc-01.pdf, lands at index 20 as the only item of the second page.
        assertEquals("doc-01.pdf", ((TextView) rows.get(20).findViewById(R.id.taskNameView)).getText().toString());
    }

    @Test
    public void eachTaskOpensTheScreenOfItsState() throws Exception {
        signIn();
        Task created = task("created.pdf");
        // States are set directly on the tasks stored by PrintTaskRoutes before the dashboard
        // loads the list.
        PrintTaskRoutes.task(task("paid.pdf").getId()).state = "paid";
        PrintTaskRoutes.task(task("printed.pdf").getId()).state = "printed";
        DashboardActivity dashboard = openDashboard().get();
        RecyclerView list = history(dashboard);
        await(() -> list.getAdapter().getItemCount() == 3);

        row(list, "created.pdf").performClick();
        Intent payment = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // A created task opens payment and carries the whole Task parcel under "extra-task".
        assertEquals(created.getId(), payment.<Task>getParcelableExtra("extra-task").getId());

        row(list, "paid.pdf").performClick();
        assertEquals(PrintingActivity.class.getName(), started(dashboard));

        View printed = row(list, "printed.pdf");
        printed.performClick();
        assertEquals(PrintingActivity.class.getName(), started(dashboard));
        // A printed task can be reported from its "more" menu.
        printed.findViewById(R.id.actionIconView).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = listIn(menu.getContentView());
        // getView builds the popup adapter's first row so its text can be checked and its click
        // sent through performItemClick.
        View report = items.getAdapter().getView(0, null, items);
        assertTrue(texts(report).contains(dashboard.getString(R.string.history_report)));
        items.performItemClick(report, 0, items.getAdapter().getItemId(0));
        assertEquals(ReportActivity.class.getName(), started(dashboard));
    }

    private static ListView listIn(View view) {
        // Depth-first over the popup's content; returns the first ListView found, or null if there
        // is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void badgeCountsPaidTasksThatCanPrintAndFollowsPayments() throws Exception {
        signIn();
        PrintTaskRoutes.task(task("one.pdf").getId()).state = "paid";
        PrintTaskRoutes.task(task("two.pdf").getId()).state = "paid";
        Task third = task("three.pdf");
        DashboardActivity dashboard = openDashboard().get();
        // Two of the three tasks are paid, so the badge reads 2 while the unpaid third is left
        // out.
        await(() -> "2".equals(badge(dashboard)));

        PrintTaskRoutes.task(third.getId()).state = "paid";
        // After the third task is paid and the event posted, the count must reach 3 without
        // reopening the dashboard.
        ServiceLocator.getInstance().getService(Bus.class).post(new PaymentSuccessEvent());
        await(() -> "3".equals(badge(dashboard)));
    }
}
