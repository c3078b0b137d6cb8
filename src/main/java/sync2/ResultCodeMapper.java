/*
 * Maps internal result codes to small status codes: 12000, 20000, 21000 and 22000 give 3, 25001
 * gives 9, and unlisted codes give -1.
 */
package sync2;

class ResultCodeMapper {

	static int mapResultCode(int code) {
		switch (code) {
			case 0:
				return 0;
			case 12000:
				return 3;
			case 14000:
				return 6;
			case 15000:
				return 2;
			case 16000:
				return 4;
			case 20000:
			case 21000:
			case 22000:
				return 3;
			case 25001:
				return 9;
			case 33003:
				return 2;
		}

		return -1;
	}
	
}
