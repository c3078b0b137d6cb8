package com.tencent.transfer.background.improtdata;

 /**
  * Declares no fields or methods.
  */
 class ImportDataBackServer$1 {
}
