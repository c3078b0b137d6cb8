/*
 * Empty class that declares no fields or methods.
 */
package com.tencent.flutter.service.account;

public class IAccountService {
}
