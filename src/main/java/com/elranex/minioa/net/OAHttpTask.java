/*
 * Adds nothing to OAHttpTaskPool; subclasses still implement run().
 */
package com.elranex.minioa.net;

public abstract class OAHttpTask extends OAHttpTaskPool {

}
