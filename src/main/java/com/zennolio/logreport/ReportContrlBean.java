/*
 * Carries the report rule reply. The data fields arrive as ints and money as a String, so callers
 * convert the amount themselves.
 */
package com.zennolio.logreport;

import com.zennolio.gamesdk.net.model.BaseData;

/**
 * 头条上报规则：是否上报、是否补报注册、充值金额
 */
public class ReportContrlBean extends BaseData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int report;
        private int is_report_reg;
        private ExtBean ext;

        public int getReport() {
            return report;
        }

        public int getIs_report_reg() {
            return is_report_reg;
        }

        public ExtBean getExt() {
            return ext;
        }

        @Override
        public String toString() {
            // Leaves ext out, so a logged rule shows no amount.
            return "report=" + report + ", is_report_reg=" + is_report_reg;
        }
    }

    public static class ExtBean {
        private String money;

        public String getMoney() {
            return money;
        }
    }
}
