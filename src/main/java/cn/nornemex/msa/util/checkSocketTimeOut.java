package cn.nornemex.msa.util;

/**
 * Type of LeaderDynamicDetailActivity's csTimeOut field, which nothing sets or reads.
 */
public class checkSocketTimeOut {
}
