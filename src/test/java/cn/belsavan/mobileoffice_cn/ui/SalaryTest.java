package cn.belsavan.mobileoffice_cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import stub.server.BizProcs;
import stub.server.StubServer;

/** Salary query with the binding of a salary person, and the advanced query. */
public class SalaryTest extends AppTest {

    /** A wrong card is refused; the right one binds, shows the newest month; unbinding returns to the form. */
    @Test
    public void bindsReadsTheNewestMonthAndUnbinds() {
        Activity main = MoreTest.moreTab(loggedIn("zhangsan"));
        Activity salary = MoreTest.openMore(main, "工资查询");
        type(salary, R.id.user_name, "张三");
        type(salary, R.id.user_sfz, "110101198001011234");
        type(salary, R.id.user_card, "6222020200000000000");
        click(salary, R.id.tv_binding);
        assertEquals("查询失败，请核实身份证与银行卡号", ShadowToast.getTextOfLatestToast());
        assertTrue(BizProcs.of(StubServer.state()).binds.isEmpty());

        type(salary, R.id.user_card, "6222020200112233445");
        click(salary, R.id.tv_binding);
        assertEquals("1001", BizProcs.of(StubServer.state()).binds.get(0).userId);
        List<String> seen = texts(salary);
        assertTrue(seen.toString(), seen.contains("2025年6月") && seen.contains("基本工资") && seen.contains("5,060.00 元"));
        assertTrue(seen.contains("1101********1234") && !seen.contains("单号"));

        click(salary, R.id.set);
        confirm();
        assertTrue(BizProcs.of(StubServer.state()).binds.isEmpty());
        assertTrue(salary.findViewById(R.id.lay_bindingView).isShown());
    }

    /** The advanced query finds a person by name and the last six digits of the ID number. */
    @Test
    public void advancedQueryFindsAPersonsSalary() {
        Activity main = MoreTest.moreTab(loggedIn("zhangsan"));
        Activity query = MoreTest.openMore(main, "工资高级查询");
        type(query, R.id.et_user_name, "李四");
        type(query, R.id.et_user_sfz, "022345");
        click(query, R.id.tv_search);
        List<String> seen = texts(query);
        assertTrue(seen.toString(), seen.contains("示例单位财务科") && seen.contains("5,600.00 元"));
    }
}
