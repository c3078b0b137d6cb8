/*
 * A plain class with no fields, constructors or methods of its own.
 */
package com.tencent.flutter_core.service.account;

public class IAccountService {
}
