/*
 * Maps a repayment-mode code to its Chinese display label with a single static switch.
 */
package com.bririria.financeapp.common;

/**
 * 公共的Defi常数
 * 
 */
public class DefiConstants {
    
    /**
     * Switch repay mode by code.
     * 
     * @param code 还款方式编号
     * @return 还款方式
     */
    public static String getRepayMode(int code) {
        // Codes outside 1 to 5 match no case, so this null is what gets returned; for example code
        // 6 yields null.
        String repayModeStr = null;
        switch (code) {
        case 1:
            repayModeStr = "等本等息还款";
            break;
        case 2:
            repayModeStr = "先息后本还款";
            break;
        case 3:
            repayModeStr = "一次性还款";
            break;
        case 4:
            repayModeStr = "等本付息";
            break;
        case 5:
            repayModeStr = "等额本息";
            break;
        }
        return repayModeStr;
    }
}
