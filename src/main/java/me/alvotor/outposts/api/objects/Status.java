/*
 * Nine named states; their ordinal values follow this declared order.
 */
package me.alvotor.outposts.api.objects;

public enum Status {
	CONTROLLED, IDLE, ATTACKED, CHALLENGED, CAPTURING, SECURING, CONTESTED, BLOCKED, FORTIFIED
}
