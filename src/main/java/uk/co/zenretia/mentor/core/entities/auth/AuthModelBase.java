/*
 * Empty serializable base type that authentication models, such as the forms model, extend.
 */
package uk.co.zenretia.mentor.core.entities.auth;

import java.io.Serializable;

public abstract class AuthModelBase implements Serializable
{
}
