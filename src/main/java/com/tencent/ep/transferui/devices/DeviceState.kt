package com.tencent.ep.transferui.devices
