/*
 * Starts the main window with an empty key folder and follows what it shows: only a placeholder
 * entry in the device list, a one-line tip where the tree goes, and a refusal from the
 * serial-number button. Plugging in a key makes the list show it and its tree load; pulling it out
 * brings back the placeholder and tip and removes the tree.
 */
package com.bradevel;

import static com.bradevel.MainFrameTest.expectTip;
import static com.bradevel.MainFrameTest.items;
import static com.bradevel.MainFrameTest.tree;
import static com.bradevel.TestSupport.first;
import static com.bradevel.TestSupport.waitFor;

import com.bradevel.gui.MainFrame;

import java.util.Arrays;

import javax.swing.JTree;

import org.junit.Test;

/** The main window started with no key, then a key plugged in and pulled out. */
public class MainFrameNoKeyTest {

	@Test
	public void startsWithNoKeyAndFollowsAKeyPluggedInAndPulledOut() throws Exception {
		TestSupport.resetKeys(false);
		MainFrame.main(new String[0]);
		waitFor("no device", () -> items().equals(Arrays.asList("未发现设备")));
		expectTip("暂无信息");
		TestSupport.click("查看序列号");
		TestSupport.expectMessage("未获取到设备信息，无法使用此功能！");

		TestSupport.plug(MainFrameTest.KEY2, "Haitai-UKey-0009");
		waitFor("key added", () -> items().equals(Arrays.asList("Haitai-UKey-0009")));
		tree("Haitai-UKey-0009");

		TestSupport.unplug("Haitai-UKey-0009");
		waitFor("placeholder back", () -> items().equals(Arrays.asList("未发现设备")));
		expectTip("暂无信息");
		waitFor("tree cleared", () -> first(JTree.class, t -> true) == null);
	}
}
