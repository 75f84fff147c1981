// Stand-in for Huawei HMS's ApiException (not served): the failure HmsInstanceId.getToken may report.
package com.huawei.hms.common;

public class ApiException extends Exception {
}
