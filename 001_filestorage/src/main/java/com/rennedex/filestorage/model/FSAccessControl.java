package com.rennedex.filestorage.model;

import java.util.List;

public class FSAccessControl {

	public enum Operation {
		READ(1), WRITE(2), LIST(4), QUERY(8), EDIT(16);
		private int code;
		private Operation(int code) {
			this.code = code;
		}
		private int getCode() {
			return code;
		}
	}
	
	public enum Grantee {
		PUBLIC;
	}
	
	public enum Policy {
		ALLOW, DENY;
	}

	
	public static Grantee getGranteeFromString(String granteeSpec) throws FSClientException {
		if((granteeSpec != null) && granteeSpec.equals("*"))  return Grantee.PUBLIC;
		else throw new FSClientException("Unrecognized grantee spec:" + granteeSpec);
	}
	
	private Grantee grantee;
	private int operations;
	private Policy policy;
	
	public FSAccessControl(Grantee grantee, Policy policy, Operation ... operations) {
		this.grantee = grantee;
		this.policy = policy;
		
		this.operations = 0;
		for(Operation op : operations) {
			this.operations |= op.getCode();
		}
	}
	
	public Grantee getGrantee() {
		return grantee;
	}
	
	public Policy getPolicy() {
		return policy;
	}
	
	public boolean hasPermission(Operation op) {
		return ((op.getCode() & operations) > 0);
	}
	
	public String getOperationsString() {
		StringBuilder sb = new StringBuilder();
		
		if(hasPermission(Operation.READ)) sb.append('r');
		if(hasPermission(Operation.WRITE)) sb.append('w');
		if(hasPermission(Operation.LIST)) sb.append('l');
		if(hasPermission(Operation.QUERY)) sb.append('q');
		if(hasPermission(Operation.EDIT)) sb.append('e');
		
		return sb.toString();
	}
	
	public static String toXMLString(List<FSAccessControl> acl) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<acl>\n");
		for(FSAccessControl ac : acl) {
			sb.append("<access-control");
			sb.append(" grantee=\"*\"");
			sb.append(" operations=\"" + ac.getOperationsString() + "\"");
			if(ac.getPolicy() == Policy.ALLOW) sb.append(" policy=\"ALLOW\"");
			else if(ac.getPolicy() == Policy.DENY) sb.append(" policy=\"DENY\"");
			sb.append("/>\n");
		}
		sb.append("</acl>\n");
		return sb.toString();
	}
}
