/*
 * Declares a class with no fields or methods, so it holds no state or behavior.
 */
package com.tencent.belnonor.flutter.service.account;

public class IAccountService {


}
