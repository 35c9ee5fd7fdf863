package cn.belsavan.mobileoffice_cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import stub.server.BizProcs;
import stub.server.StubServer;

/** Meetings and the treasury reports, opened from the More tab. */
public class MeetingReportTest extends AppTest {

    /** Today's meeting shows with its parts; the agenda icon downloads the agenda file the server holds. */
    @Test
    public void todaysMeetingShowsAndItsAgendaDownloads() throws Exception {
        Activity main = MoreTest.moreTab(loggedIn("zhangsan"));
        Activity meeting = MoreTest.openMore(main, "会议");
        List<String> seen = texts(meeting);
        assertTrue(seen.toString(), seen.contains("季度工作会议") && seen.contains("工作报告"));
        ((ViewGroup) meeting.findViewById(R.id.lay_title)).getChildAt(3).performClick();
        settle();
        confirm(); // download without Wi-Fi
        File dir = new File(FileUtil.getDiskFileDir(meeting) + "/meeting/m1");
        File[] got = dir.listFiles();
        assertTrue(String.valueOf(dir), got != null && got.length == 1);
        assertEquals("一、开幕\n二、工作报告\n", new String(Files.readAllBytes(got[0].toPath()), "UTF-8"));
    }

    /** Both reports open on the last working day before today (holidays skipped) with the division's figures. */
    @Test
    public void bothReportsShowTheLastWorkingDay() {
        Activity main = MoreTest.moreTab(loggedIn("zhangsan"));
        List<LocalDate> holidays = BizProcs.of(StubServer.state()).holidays;
        LocalDate day = LocalDate.now().minusDays(1);
        while (holidays.contains(day)) day = day.minusDays(1);

        Activity kcrb = MoreTest.openMore(main, "库存日报表");
        List<String> seen = texts(kcrb);
        assertTrue(seen.toString(), seen.contains(day.toString()) && seen.contains("国库存款") && seen.contains("1001"));
        back();
        Activity yssr = MoreTest.openMore(main, "预算收入报表");
        seen = texts(yssr);
        assertTrue(seen.toString(), seen.contains(day.toString()) && seen.contains("税收收入"));
    }
}
