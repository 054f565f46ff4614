/*
 * Holds only a nested position-with-address record with public fields.
 */
package alliance.museum.brisc.net.cn.common;

/**
 * Address lookup: MLocation is a position with its address.
 */
public interface IAddressTask {
	public static class MLocation {
		public double latitude;
		public double longitude;
		public String address;
	}
}
