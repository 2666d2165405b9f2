package com.obladex.hirufm.util;

/**
 * Used inorder for communication between Service and Activity
 * 
 *
 */
public interface OnStreamingListner {

		/**
		 * StreamingService turns each callback into a local broadcast with a distinct "message"
		 * value.
		 */
		public void onBufferReady(String message);
		public void onPlayerError(String message);
		public void onServerConnectionError();
		void onStreamingError(String message);
	}
