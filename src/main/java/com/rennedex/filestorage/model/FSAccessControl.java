/*
 * Models one access-control entry: a grantee, an allow or deny policy, and a set of operations
 * packed into an int bit mask with one bit per Operation. The constructor ORs the operation codes
 * into the mask. hasPermission tests one bit, and getOperationsString turns the mask into letters.
 * The static toXMLString writes a list of entries as an acl XML document using those letters.
 * getGranteeFromString maps the text "*" to PUBLIC, the only grantee.
 */
package com.rennedex.filestorage.model;

import java.util.List;

/**
 * Access控制信息
 * 
 * 目前grantee不支持账户级别控制
 * 只能支持对全部用户进行控制。
 *
 */
public class FSAccessControl {

	public static enum Grantee {
		PUBLIC,
	}
	
	public static enum Operation {
		/**
		 * Each code is a distinct power of two, so each operation owns one bit; for example READ
		 * and LIST together give 1 | 4 = 5.
		 */
		READ(1),
		WRITE(2),
		LIST(4),
		QUERY(8),
		EDIT(16),
		;
		
		private int code;
		private Operation(int code) {
			this.code = code;
		}
		private int getCode() {
			return code;
		}
	}
	
	public static enum Policy {
		ALLOW,
		DENY,
	}

	/**
	 * 从操作者名称字符串获取内部名称。
	 * 只支持对全部用户进行控制。
	 * @param granteeSpec ACL指定操作者名称。
	 * @return 内部表示的操作者名。
	 * @throws FSClientException 不能识别的操作者名称。
	 */
	public static Grantee getGranteeFromString(String granteeSpec) throws FSClientException {
		// Only the exact text "*" is accepted; null, or any other text such as " *", throws
		// FSClientException.
		if (granteeSpec != null && granteeSpec.equals("*")) {
			return Grantee.PUBLIC;
		}
		throw new FSClientException("Unrecognized grantee spec:" + granteeSpec);
	}
	
	private Grantee grantee;
	private int operations;
	private Policy policy;
	
	/**
	 * 指定资源操作权限控制条目。
	 * @param grantee 指定操作者名称。
	 * @param policy 指定系统行为。
	 * @param operations 指定操作权限。
	 */
	public FSAccessControl(Grantee grantee, Policy policy, Operation... operations) {
		this.grantee = grantee;
		this.policy = policy;
		// With no operations passed, the mask stays 0 and hasPermission is false for every
		// operation; a repeated operation changes nothing because OR sets the same bit again.
		this.operations = 0;
		for (Operation op : operations) {
			this.operations |= op.getCode();
		}
	}

	/**
	 * 获取操作者名称
	 * @return 操作者名称。
	 */
	public Grantee getGrantee() {
		return grantee;
	}

	/**
	 * 获取系统行为
	 * @return 操作控制对象的系统行为。
	 */
	public Policy getPolicy() {
		return policy;
	}

	/**
	 * 获取操作权限
	 * @return 如果有该操作控制信息，返回true。
	 */
	public boolean hasPermission(Operation op) {
		// A nonzero AND means the operation's bit is set in the mask; with codes no larger than 16
		// the result is never negative.
		if ((op.getCode() & operations) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获取操作权限字符串表示
	 * @return 操作权限字符串表示。
	 */
	public String getOperationsString() {
        // Letters are appended in the fixed order r, w, l, q, e, so a mask of 5 yields "rl".
        StringBuilder sb = new StringBuilder();
        if (hasPermission(FSAccessControl.Operation.READ)) {
        	sb.append('r');
        }
        if (hasPermission(FSAccessControl.Operation.WRITE)) {
        	sb.append('w');
        }
        if (hasPermission(FSAccessControl.Operation.LIST)) {
        	sb.append('l');
        }
        if (hasPermission(FSAccessControl.Operation.QUERY)) {  	
        	sb.append('q');
        }
        if (hasPermission(FSAccessControl.Operation.EDIT)) {
        	sb.append('e');
        }
        return sb.toString();		
	}

	public static String toXMLString(List<FSAccessControl> acl) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<acl>\n");
        for (FSAccessControl ac : acl) {
        	sb.append("<access-control");
        	// The grantee is always written as "*" because PUBLIC is the only grantee; an entry
        	// whose policy is null gets no policy attribute.
        	sb.append(" grantee=\"*\"");
        	sb.append(" operations=\"" + ac.getOperationsString() + "\"");
        	if (ac.getPolicy() == FSAccessControl.Policy.ALLOW) {
        		sb.append(" policy=\"ALLOW\"");
        	} else if (ac.getPolicy() == FSAccessControl.Policy.DENY) {
            	sb.append(" policy=\"DENY\"");
        	}
        	sb.append("/>\n");
        }
        sb.append("</acl>\n");
        return sb.toString();
	}

}
