package com.wm.app.prt.storage.cache;

/**
 * A set of constants representing status codes and the conversion function to
 * desktop-understandable text.
 */
public final class AuditStatus
{
	/** STARTED.  The automation step has started. */
	public static final int STARTED = 1;
	/**
	 * Boxed copies of each code for callers that need an Integer. They are not compile-time
	 * constants, so codeToString must switch on the int forms.
	 */
	public static final Integer STARTED_INT = STARTED;
	
	/** ENDED.  The automation step has ended successfully. */
	public static final int ENDED = 2;
	public static final Integer ENDED_INT = ENDED;
	
	/** FAILED.  The automation step has failed. */
	public static final int FAILED = 4;
	public static final Integer FAILED_INT = FAILED;
	
	/** 
	 * FAILED_ESCALATED.  The failure has been escalated.
	 */
	public static final int FAILED_ESCALATED = 32768 | 0x00000004 | 0x00000100 | 0x00000002; //0x00008106
	public static final Integer FAILED_ESCALATED_INT = FAILED_ESCALATED;
	
	/** 
	 * TOO_MANY_TRIES.  Indicates that a flow service has retried the maximum number 
	 * of attempts.
	 */
	public static final int TOO_MANY_TRIES = 512; //0x00000200
	public static final Integer TOO_MANY_TRIES_INT = TOO_MANY_TRIES;
	
	/** SUSPENDED.  The automation step has been suspended. */
	public static final int SUSPENDED = 8;
	public static final Integer SUSPENDED_INT = SUSPENDED;
	
	/** RESUMED.  The automation step has been resumed. */
	public static final int RESUMED = 2048; //0x00000800
	public static final Integer RESUMED_INT = RESUMED;
	
	/** CANCELLED.  The automation step has been cancelled (stopped). */
	public static final int CANCELLED = 1024; //0x00000400
	public static final Integer CANCELLED_INT = CANCELLED;
		
	/** WAITING.  The automation step is waiting for event(s) or date(s). */
	public static final int WAITING = 16;
	public static final Integer WAITING_INT = WAITING;
	
	/** EXPIRED.  The automation step is eligible for expiration. */
	public static final int EXPIRED = 64;
	public static final Integer EXPIRED_INT = EXPIRED;
	
	/** VERSION_CHANGED.  A process instance version change has been made. */
	public static final int VERSION_CHANGED = 4096 | 8192; // 0x00003000
	public static final Integer VERSION_CHANGED_INT = VERSION_CHANGED;
	
	/** UNSATISFIED_JOIN.  The join is unsatisfiable (process instance FAILED). */
	public static final int UNSATISFIED_JOIN = 512 | 256; //0x00000300
	public static final Integer UNSATISFIED_JOIN_INT = UNSATISFIED_JOIN;
	
	/** INTERRUPTED.  The process is interrupted by a Server start/stop. */
	public static final int INTERRUPTED = 8 | 256 | 512; //0x00000308
	public static final Integer INTERRUPTED_INT = INTERRUPTED;
	
	/** RESUBMITTED.  The process instance was resubmitted. */
	public static final int RESUBMITTED = 32768; //0x00008000
	public static final Integer RESUBMITTED_INT = RESUBMITTED;
	
	/** ACTIVITY.  The resubmitted process instance has not finished its activities. */
	public static final int ACTIVITY = 32768 | 8; //0x00008008
	public static final Integer ACTIVITY_INT = ACTIVITY;

	/**
	 * Suppress default constructor for noninstantiability.
	 */
    private AuditStatus() 
    {
        // nothing to do
    } 

	/**
	 * Converts an integer status code into a String representation.
	 * 
	 * @param iStatus - An integer status code.
	 * 
	 * @return The String status value or null if no status is found.
	 */
	public static String codeToString(int iStatus) 
	{			
		// Codes are matched as whole values, not as bit sets. A combination such as STARTED |
		// ENDED = 3 has no case and yields null. Case values must stay distinct, so adding a
		// constant equal to an existing case is a compile error.
		switch (iStatus) 
		{
			case AuditStatus.STARTED: 				
			{
				return "Started"; 
			} // break not necessary, execution unreachable
		
			case AuditStatus.FAILED: 				
			{
				return "Failed"; 
			} // break not necessary, execution unreachable
			
			case AuditStatus.FAILED_ESCALATED: 				
			{
				return "Failed - Escalated"; 
			} // break not necessary, execution unreachable

			case AuditStatus.ENDED: 				
			{
				return "Completed"; 
			} // break not necessary, execution unreachable
			
			case AuditStatus.SUSPENDED: 			
			{
				return "Suspended"; 
			} // break not necessary, execution unreachable
	
			case AuditStatus.WAITING:				
			{
				return "Waiting"; 
			} // break not necessary, execution unreachable
			
			// Codes with no named constant in this class are matched by literal value.
			case 32:				
			{
				return "Cached"; 
			} // break not necessary, execution unreachable
			
			case 128:				
			{
				return "Message"; 
			} // break not necessary, execution unreachable
			
			case 256:				
			{
				return "User data"; 
			} // break not necessary, execution unreachable
			
			case AuditStatus.CANCELLED:				
			{
				return "Stopped"; 
			} // break not necessary, execution unreachable
			
			case AuditStatus.RESUMED:				
			{
				return "Resumed"; 
			} // break not necessary, execution unreachable
			
			case 4096:				
			{
				return "Activated"; 
			} // break not necessary, execution unreachable
			
			case 8192:				
			{
				return "Requeued"; 
			} // break not necessary, execution unreachable
			
			case AuditStatus.VERSION_CHANGED:				
			{
				return "Revised"; 
			} // break not necessary, execution unreachable
			
			case 16384:				
			{
				return "Reassigned"; 
			} // break not necessary, execution unreachable
	
			case AuditStatus.TOO_MANY_TRIES:				
			{
				return "Retries Exceeded"; 
			} // break not necessary, execution unreachable
			
			case AuditStatus.EXPIRED:				
			{
				return "Expired"; 
			} // break not necessary, execution unreachable

			case AuditStatus.UNSATISFIED_JOIN:				
			{
				return "Unsatisfied join"; 
			} // break not necessary, execution unreachable

			case AuditStatus.INTERRUPTED:				
			{
				return "Interrupted"; 
			} // break not necessary, execution unreachable
			
			case AuditStatus.RESUBMITTED:				
			{
				return "Resubmitted"; 
			} // break not necessary, execution unreachable
			
			// 32768 | 1 = 32769. The 32770 and 32772 cases below add 2 and 4 the same way.
			case 32769:				
			{
				return "Rejected"; 
			} // break not necessary, execution unreachable
			
			case 32770:				
			{
				return "In doubt"; 
			} // break not necessary, execution unreachable
			
			case 32772:				
			{
				return "Retried"; 
			} // break not necessary, execution unreachable

			case AuditStatus.ACTIVITY:				
			{
				return "Activity"; 
			} // break not necessary, execution unreachable
			
			// 32777 = ACTIVITY | 1.
			case 32777:				
			{
				return "Resubmitted - ErrorOnly"; 
			} // break not necessary, execution unreachable
			
			// 33024 = 32768 | 256. The next two cases add 1 and 2.
			case 33024:				
			{
				return "Task Queued"; 
			} // break not necessary, execution unreachable
			
			case 33025:				
			{
				return "Task Accepted"; 
			} // break not necessary, execution unreachable
			
			case 33026:				
			{
				return "Task Completed"; 
			} // break not necessary, execution unreachable
		}
	
		// default to null if status not found
		return null;
	}
	
}
