package com.belribex.lolicam;

import static com.belribex.lolicam.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.belribex.lolicam.entity.TemplateConfig;
import com.belribex.lolicam.entity.TemplateInfo;
import com.belribex.macaronpink.R;
import com.belribex.stubserver.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The template store against the backend stand-in: tabs, grid per tab, use of a template, paywall. */
@RunWith(RobolectricTestRunner.class)
public class TemplateStoreTest {
    private final BackendServer server = new BackendServer();

    @Before
    public void startServer() throws Exception {
        server.start(0);
        ApiConfig.baseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tabsSwitchTheGridATemplateIsUnpackedAndHandedOnAndPaidOnesGoToThePaywall() throws Exception {
        EditorHost host = Robolectric.setupActivity(EditorHost.class);
        UserPrefs.setPro(host, true);
        EditorPage editor = EditorPage.newInstance(null);
        host.addFragment(editor, EditorHost.PANEL, 0, 0, "editor", true);
        final TemplateFragment store = new TemplateFragment();
        host.addFragment(store, R.id.dq, 0, 0, TemplateFragment.class.getName(), true);

        // history tab first, then the server's two categories; the first category is selected
        await(() -> store.templateAdapter.getItemCount() == 1);
        assertEquals(3, store.resourceAdapter.getItemCount());
        assertEquals("Cute", ((TemplateConfig.ListBean) store.resourceAdapter.getItem(1)).getName());
        store.resourceAdapter.itemClickListener.onItemClick(2);
        await(() -> store.templateAdapter.getItemCount() == 2);
        assertEquals("t2", ((TemplateInfo.Template) store.templateAdapter.getItem(0)).getId());

        store.templateAdapter.itemClickListener.onItemClick(0);
        await(() -> "t2".equals(editor.templateId));
        File dir = StickerStore.templateDir(host, "t2");
        assertTrue(new File(dir, "config.json").isFile());
        assertEquals(View.VISIBLE, editor.templateMaskView.getVisibility());
        TemplateDbHelper.init(host);
        assertEquals("t2", TemplateDbHelper.getTemplates().get(0).getId());

        UserPrefs.setPro(host, false);
        store.onHiddenChanged(false);
        store.templateAdapter.itemClickListener.onItemClick(1);
        assertEquals("com.belribex.anycam.binding.PaymentActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    private static String shown(TemplateFragment store) {
        return ((TemplateInfo.Template) store.templateAdapter.getItem(0)).getId();
    }

    @Test
    public void aLateListStaysOffTheGridAndAUserWhoBecameVipAfterTheTabsCameGetsTheFirstCategoryThroughItsDownload() throws Exception {
        EditorHost host = Robolectric.setupActivity(EditorHost.class);
        EditorPage editor = EditorPage.newInstance(null);
        host.addFragment(editor, EditorHost.PANEL, 0, 0, "editor", true);
        final TemplateFragment store = new TemplateFragment();
        host.addFragment(store, R.id.dq, 0, 0, TemplateFragment.class.getName(), true);
        await(() -> store.templateAdapter.getItemCount() == 1);
        assertEquals(2, store.resourceAdapter.getItemCount()); // no history tab for a non-VIP user

        // Frames is tapped, then Cute again before Frames' list arrives
        store.resourceAdapter.itemClickListener.onItemClick(1);
        store.resourceAdapter.itemClickListener.onItemClick(0);
        await(() -> store.templateCache.containsKey("2"));
        assertEquals("t1", shown(store));

        UserPrefs.setPro(host, true);
        store.onHiddenChanged(false);
        store.resourceAdapter.itemClickListener.onItemClick(1);
        store.templateAdapter.itemClickListener.onItemClick(0);
        await(() -> "t2".equals(editor.templateId)); // t2 is now in the history

        store.resourceAdapter.itemClickListener.onItemClick(0);
        assertEquals("t1", shown(store));
        Dialog before = ShadowDialog.getLatestDialog();
        store.templateAdapter.itemClickListener.onItemClick(0);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        await(() -> "t1".equals(editor.templateId));
        assertEquals(1, store.templateAdapter.getItemCount());
    }
}
