/*
 * This interface has a single method, so a lambda can supply the confirmation action.
 */
package cn.nornemex.msa.util;

public interface ConfirmHandler{
    /**
     * 信息确认后触发处理
     */
    public void confirm();
}
