package com.galdavik.enums;

/**
 * enumeration of valid attachment types
 */
public enum AttachmentType
{
	/**
	 * generic files
	 */
	GENERIC,
	/**
	 * pictures taken 
	 */
	PICTURE,
	/**
	 * digital signatures
	 */
	DIGITAL_SIGNATURE
}
