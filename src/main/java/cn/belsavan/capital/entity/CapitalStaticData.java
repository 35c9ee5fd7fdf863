/*
 * Holds the default opinion string resource tables and their node position tables for the three
 * capital workflows, and maps a workflow task id to the opinion position the current node may
 * edit. CapitalType passes each opinion array together with its position array to its constants,
 * and each pair has equal length (8 and 8, 7 and 7, 5 and 5). getEditableOpinionIdx removes the
 * "node_" text from the task id, looks the remaining code up for the given type, and returns -1
 * when nothing matches.
 */
package cn.belsavan.capital.entity;

import android.text.TextUtils;

import cn.belsavan.mobileoffice_cn.R;

/**
 * 资金类静态数据
 */

public class CapitalStaticData {

    /**
     * 项目资金默认意见
     */
    public static final Integer[] mXMZJOpin = {
            R.string.opinion_section, R.string.opinion_leader, R.string.opinion_chief_operation_section,
            R.string.opinion_director_operation_section, R.string.opinion_budge_section,
            R.string.opinion_chief_budge_section, R.string.opinion_director_budge_treasury, R.string.opinion_director
    };
    /**
     * 项目资金可审批的节点角标
     */
    public static final Integer[] mXMZJOpinIdx = {1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * 承办件默认意见
     */
    public static final Integer[] mCBJOpin = {
            R.string.opinion_section, R.string.opinion_leader, R.string.opinion_budge_section,
            R.string.opinion_director_operation_section, R.string.opinion_director_budge_treasury,
            R.string.opinion_director, R.string.opinion_ywbzf
    };
    /**
     * 承办件可审批的节点角标
     */
    public static final Integer[] mCBJOpinIdx = {1, 2, 5, 4, 7, 8, 3};

    /**
     * 金融项目资金默认意见
     */
    public static final Integer[] mJRZJOpin = {
            R.string.opinion_leader, R.string.opinion_ksyj, R.string.opinion_ssbyj, R.string.opinion_ssbzgyj,
            R.string.opinion_jzyj
    };
    /**
     * 金融项目资金可审批的节点角标
     */
    public static final Integer[] mJRZJOpinIdx = {0, 1, 2, 3, 4};

    /**
     * 按当前节点取可直接编辑的意见角标，无对应节点时返回 -1
     */
    public static int getEditableOpinionIdx(String taskId, CapitalType menuCode) {
        // -1 is the result on every path that finds no match: a query type, an empty or null
        // taskId, or an unlisted node code.
        int index = -1;
        // Switching on the enum throws NullPointerException when menuCode is null; XMZJCX, CBJCX
        // and JRZJCX have no case and keep -1.
        switch (menuCode) {
            case XMZJ:
                if (!TextUtils.isEmpty(taskId)) {
                    // replace strips every "node_" occurrence, so "node_003" becomes "003" and
                    // yields 3, and a bare "003" matches too.
                    switch (taskId.replace("node_", "")) {
                    case "002":
                        index = 2;
                        break;
                    case "003":
                        index = 3;
                        break;
                    case "004":
                        index = 4;
                        break;
                    case "005":
                        index = 5;
                        break;
                    case "006":
                        index = 6;
                        break;
                    case "007":
                        index = 7;
                        break;
                    }
                }
                break;
            // CBJ accepts nodes 002 to 006 only, so "node_007" gives -1 here though it gives 7
            // under XMZJ.
            case CBJ:
                if (!TextUtils.isEmpty(taskId)) {
                    switch (taskId.replace("node_", "")) {
                    case "002":
                        index = 2;
                        break;
                    case "003":
                        index = 3;
                        break;
                    case "004":
                        index = 4;
                        break;
                    case "005":
                        index = 5;
                        break;
                    case "006":
                        index = 6;
                        break;
                    }
                }
                break;
            // JRZJ accepts nodes 002 to 004, each returning its own number.
            case JRZJ:
                if (!TextUtils.isEmpty(taskId)) {
                    switch (taskId.replace("node_", "")) {
                    case "002":
                        index = 2;
                        break;
                    case "003":
                        index = 3;
                        break;
                    case "004":
                        index = 4;
                        break;
                    }
                }
                break;
        }
        return index;
    }
}
