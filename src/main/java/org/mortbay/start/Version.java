package org.mortbay.start;

/** 
 * <p>Provides utility methods for comparing a dot separated sequence of digits to a similarly formatted string
 * value.
 * <p>For example, we have a version string in the following format <code>major.minor.patch</code>, that is
 * <code>0.0.0</code> and a comparison string in the same format <code>0.2.0</code>. We wish to determine if
 * the comparison string falls within a range of version strings, e.g. is the comparison string larger or 
 * equal to <code>1.1.2</code> and lower or equal to <code>1.3.0</code>.
 * 
 * <pre>
 * String major 		= "0";
 * String minor 		= "0";
 * String micro 		= "0";
 * String qualifier		= "";
 * 
 * Version lower 		= new Version("1.1.2");
 * Version upper		= new Version("1.3.0");
 * Version compare 		= new Version(major + "." + minor + "." + micro + qualifier);
 * 
 * if (compare.isInRange(lower, upper))	// the comparison string falls within the range
 * {
 * ...
 * }
 * else								// the comparison string falls outside the range
 * {
 * </pre>
 */

public class Version
{
	/** Major component of the dot separated version string. */
	private int major 			= 0;

	/** Minor component of the dot separated version string. */
	private int minor 			= 0;

	/** Patch component of the dot separated version string. */
	private int patch 			= 0;

	/** Any trailing characters following the final digit sequence, but which are ignored for the purposes of comparison. */
	private String suffix 		= "";

	/** Creates a version format for version strings of the form 0.0.0. */
	public Version() { }

	/**
	 * Creates a dot separated 3 digit version format.
	 * 
	 * @param versionString the dot separated version string in the form of <code>major.minor.patch</code>
	 */
	public Version(String versionString)
	{
		// Parses eagerly, so a malformed string makes construction fail with the same exceptions
		// as parse.
		parse(versionString);
	}

	/**
	 * Returns the version format string in the form of <code>major.minor.patch</code>. 
	 * Version objects constructed from version strings in the form of <code>major.minor</code> 
	 * are returned with an <code>.0</code> entry for patch. If no minor and/or patch version
	 * strings are present then these are returned as <code>0</code>.
	 *
	 * @return the version string in the format 1.3.4apleasework... 
	 */
	@Override
	public final String toString()
	{
		StringBuffer sb = new StringBuffer(10);
		// Output is normalised and may differ from the input: "1.2rc" prints as "1.2.0rc" and
		// "01.2" as "1.2.0".
		sb.append(major).append('.').append(minor).append('.').append(patch).append(suffix);
		return sb.toString();
	}

	/**
	 * Parses the version string.
	 * Reads up to three dot separated digit sequences as the major version, minor version
	 * and patch; any characters following the last digit sequence are kept as the suffix.
	 * 
	 * @param version the version string in the form of 0.0.0.
	 */
	public void parse(String version)
	{
		// Fields are reset first so a reused instance keeps nothing from an earlier parse, e.g. a
		// suffix.
		major = 0;
		minor = 0;
		patch = 0;
		suffix = "";

		// index of character in line string
		int lineIdx = 0;
		// beginning of the token, first character
		int begin = -1;
		// length of the buffer version string
		int length = version.length();

		// get the major version, terminated by a '.', or a non-numeric ending the token
		while (lineIdx < length && Character.isDigit(version.charAt(lineIdx)))
		{
			++lineIdx;
		}
		// Input not starting with a digit, including "", gives an empty substring and parseInt
		// throws NumberFormatException; so do digit runs beyond int range.
		major = Integer.parseInt(version.substring(0, lineIdx));

		// get the minor version, terminated by a '.', or a non-numeric ending the token
		if (lineIdx < length && version.charAt(lineIdx) == '.')
		{
			++lineIdx;
			begin = lineIdx;
			while (lineIdx < length && Character.isDigit(version.charAt(lineIdx)))
			{
				++lineIdx; 
			}
			// A dot with no digits after it, as in "1.", also throws NumberFormatException.
			minor = Integer.parseInt(version.substring(begin, lineIdx));
		}

		// get the patch, terminated by a '.', or a non-numeric ending the token
		if (lineIdx < length && version.charAt(lineIdx) == '.')
		{
			++lineIdx;
			begin = lineIdx;
			while (lineIdx < length && Character.isDigit(version.charAt(lineIdx)))
			{
				++lineIdx; 
			}
			patch = Integer.parseInt(version.substring(begin, lineIdx));
		}

		// append additional text to the variable suffix
		if (lineIdx < length)
		{
			suffix = version.substring(lineIdx);
		}
	}

	/**
	 * Compares this object with the specified object for order. 
	 * Returns a negative integer, zero, or a positive integer as this object is less than, 
	 * equal to, or greater than the specified object. When comparing version objects, the 
	 *	digits of the major, minor, and patch are compared in standard order of significance.
	 *	<ul>
	 *	<li>returns -1 if major or minor or micro numbers are in order 1, 2, 3
	 *	<li>returns 1 if major or minor or micro are in order 3, 2, 1
	 *	<li>returns 0 if major and minor and micro are equal
	 *	<ul>
	 * 
	 * @param compareToVersion the version to compare to this.
	 * @return a negative integer, zero, or a positive integer as this object is less than,
	 * 			equal to, or greater than the specified object. 
	 * @throws NullPointerException if the specified object is null.
	 */
	public int compare(Version compareToVersion)
	{
		if(compareToVersion == null)
		{
			throw new NullPointerException("other version is null");
		}

		// The suffix is never compared, so "1.2.3" and "1.2.3rc" compare equal. Results are only
		// -1, 0 or 1.
		if (major < compareToVersion.major)
		{
			return -1;
		}
		else if (major > compareToVersion.major)
		{
			return 1;
		}

		if (minor < compareToVersion.minor)
		{
			return -1;
		}
		else if (minor > compareToVersion.minor)
		{
			return 1;
		}

		if (patch < compareToVersion.patch)
		{
			return -1;
		}
		else if (patch > compareToVersion.patch)
		{
			return 1;
		}

		return 0;
	}

	/**
	 * Determines if this version falls within the range defined by the 
	 *	lower and upper versions. The comparison range is [lower,upper]
	 *	which includes the given lower and upper version limits.
	 * 
	 * @param lower 		the version lower end of the range.
	 * @param upper 		the version upper end of the range.
	 * @return true 		if and only if this version falls within the comparison range.
	 */
	public boolean isInRange(Version lower, Version upper)
	{
		// Both bounds are inclusive and must not be null. If lower is above upper, no version is
		// in range.
		if ((compare(lower) < 0) || (compare(upper) > 0))
		{
			return false;
		}
		return true;
	}
}
