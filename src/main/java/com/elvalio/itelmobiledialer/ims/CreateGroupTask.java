package com.elvalio.itelmobiledialer.ims;

/**
 * Asks the dialer to create the group of a new group chat.
 */
final class CreateGroupTask implements Runnable {
	final SendMessageActivity owner;

	CreateGroupTask(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.createGroup(owner.groupNumbers, owner.groupName);
	}
}
