/*
 * Carries the response code of a failed report alongside its message.
 */
package com.alibaba.p3c.analytics.exception

class ReportException(val responseCode:Int, msg:String):Exception(msg)
