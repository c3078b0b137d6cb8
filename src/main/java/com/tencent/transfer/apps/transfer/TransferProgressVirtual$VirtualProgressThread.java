package com.tencent.transfer.apps.transfer;

import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.wscl.common.util.LogUtil;

import java.util.concurrent.TimeUnit;

// 处理虚拟传输进度信息.
class TransferProgressVirtual$VirtualProgressThread extends Thread{
		final TransferProgressVirtual progress ;
		
		TransferProgressVirtual$VirtualProgressThread(final TransferProgressVirtual pro){
			super();
			this.progress = pro;
		}
		
		@Override
		public void run() {
			super.run();
			TransferStatusMsg msg = null;
			boolean flag = false;
			// The loop ends only after handleReceiveMsg reports ALL_END.
			while(!flag){
				try {
					if(progress.recvedMsgQueue != null){
						// The 10 ms timeout lets the loop run a virtual progress step whenever no
						// engine message is waiting.
						msg  = (TransferStatusMsg)(progress.recvedMsgQueue.poll(10, TimeUnit.MILLISECONDS));
					}

					if(msg != null){// 需要执行从来的信息
						flag = progress.handleReceiveMsg(msg);
					}else { //根据缓存数据，执行虚拟传输。
						
						progress.handleVirtualMsg();
					}
				} catch (InterruptedException e) {
					LogUtil.e("TransferProgressVirtual", e.toString());
				}

			}
			
			progress.clear();
		}

	
	}
