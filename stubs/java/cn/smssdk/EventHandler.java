// Stands in for the Mob SMS SDK's EventHandler (not served): receives SMSSDK's results.
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
