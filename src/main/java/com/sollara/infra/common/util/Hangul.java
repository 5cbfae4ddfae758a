/*
 * Splits precomposed Hangul syllables into compatibility jamo, and turns jamo into ASCII letters,
 * one or two per jamo. The methods chain: the output of hangulToJaso is the input jasoToAscii
 * expects, and both copy any other character unchanged. The three static tables are indexed by the
 * initial, medial and final numbers that hangulToJaso derives from a syllable's offset.
 */
package com.sollara.infra.common.util;

public class Hangul 
{
	/**
	 * Initial consonants, indexed 0 to 18 by cho.
	 */
	static final char[] ChoSung = {0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e};
	/**
	 * Medial vowels, indexed 0 to 20 by jung.
	 */
	static final char[] JwungSung = {0x314f, 0x3150, 0x3151, 0x3152, 0x3153, 0x3154, 0x3155, 0x3156, 0x3157, 0x3158, 0x3159, 0x315a, 0x315b, 0x315c, 0x315d, 0x315e, 0x315f, 0x3160, 0x3161, 0x3162, 0x3163};
	/**
	 * Final consonants, indexed 1 to 27 by jong. Slot 0 keeps the zero char because jong 0 means
	 * no final, and that slot is never read.
	 */
	static final char[] JongSung = new char[28];
	
	static 
	{
		JongSung[1] = 0x3131;
		JongSung[2] = 0x3132;
		JongSung[3] = 0x3133;
		JongSung[4] = 0x3134;
		JongSung[5] = 0x3135;
		JongSung[6] = 0x3136;
		JongSung[7] = 0x3137;
		JongSung[8] = 0x3139;
		JongSung[9] = 0x313a;
		JongSung[10] = 0x313b;
		JongSung[11] = 0x313c;
		JongSung[12] = 0x313d;
		JongSung[13] = 0x313e;
		JongSung[14] = 0x313f;
		JongSung[15] = 0x3140;
		JongSung[16] = 0x3141;
		JongSung[17] = 0x3142;
		JongSung[18] = 0x3144;
		JongSung[19] = 0x3145;
		JongSung[20] = 0x3146;
		JongSung[21] = 0x3147;
		JongSung[22] = 0x3148;
		JongSung[23] = 0x314a;
		JongSung[24] = 0x314b;
		JongSung[25] = 0x314c;
		JongSung[26] = 0x314d;
		JongSung[27] = 0x314e;
	}
	
	/**
	 * Each syllable yields two or three jamo, and every other char is copied. An empty string
	 * returns an empty result.
	 */
	public String hangulToJaso(String s)
	{
		int hanBegin;
		int hanEnd;
		int unicode;
		int cho;
		int jung;
		int jong;
		char word;
		// 0xAC00 to 0xD7A3 is the Unicode block of precomposed syllables, 19 x 21 x 28 = 11172
		// codes.
		hanBegin = 0xac00;
		hanEnd = 0xd7a3;
		String result = "";

		for(int i=0; i<s.length(); i++)
		{
			word = s.charAt(i);

			if (word >= hanBegin && word <= hanEnd)
			{
				// The offset encodes (cho * 21 + jung) * 28 + jong. For offset 617: jong = 617 %
				// 28 = 1, then (617 - 1) / 28 = 22, jung = 22 % 21 = 1, and cho = (22 - 1) / 21 =
				// 1.
				unicode = word - hanBegin;
				jong = unicode % 28;
				jung = ((unicode - jong) / 28 ) % 21;
				cho = (((unicode - jong) / 28 ) - jung ) / 21;
				// result is a String, so each char is appended as a character, not summed as a
				// number.
				result = result + ChoSung[cho] + JwungSung[jung];
				if (jong != 0)
				{
					result = result + JongSung[jong];
				}
			}
			else
				result = result + word;
		}

		return result;
	} 
	
	/**
	 * Chars from 0x3131 to 0x3163 become ASCII letters. Anything else is copied unchanged,
	 * including whole syllables not first split by hangulToJaso.
	 */
	public String jasoToAscii(String s)
	{
		char word;
		String result = "";
		for(int i=0; i<s.length(); i++)
		{
			word = s.charAt(i);
			if (word >= 0x3131 && word <= 0x3163)
			{
				// Every code in the range has a branch. Doubled consonants map to upper case, e.g.
				// 0x3132 to "R". Compound jamo map to two letters that repeat the single-jamo
				// mappings, e.g. 0x3133 to "rt", the letters of 0x3131 and 0x3145.
				if (word == 0x3131)
					result = result+"r";

				else if (word == 0x3132)
					result = result+"R";

				else if (word == 0x3133)
					result = result+"rt";
				
				else if (word == 0x3134)
					result = result+"s";
				
				else if (word == 0x3135)
					result = result+"sw";
					
				else if (word == 0x3136)
					result = result+"sg";
					
				else if (word == 0x3137)
					result = result+"e";
					
				else if (word == 0x3138)
					result = result+"E";

				else if (word == 0x3139)
					result = result+"f";

				else if (word == 0x313a)
					result = result+"fr";

				else if (word == 0x313b)
					result = result+"fa";

				else if (word == 0x313c)
					result = result+"fq";

				else if (word == 0x313d)
					result = result+"ft";

				else if (word == 0x313e)
					result = result+"fx";

				else if (word == 0x313f)
					result = result+"fv";

				else if (word == 0x3140)
					result = result+"fg";

				else if (word == 0x3141)
					result = result+"a";

				else if (word == 0x3142)
					result = result+"q";

				else if (word == 0x3143)
					result = result+"Q";

				else if (word == 0x3144)
					result = result+"qt";

				else if (word == 0x3145)
					result = result+"t";

				else if (word == 0x3146)
					result = result+"T";

				else if (word == 0x3147)
					result = result+"d";

				else if (word == 0x3148)
					result = result+"w";

				else if (word == 0x3149)
					result = result+"W";

				else if (word == 0x314a)
					result = result+"c";

				else if (word == 0x314b)
					result = result+"z";

				else if (word == 0x314c)
					result = result+"x";

				else if (word == 0x314d)
					result = result+"v";

				else if (word == 0x314e)
					result = result+"g";

				else if (word == 0x314f)
					result = result+"k";

				else if (word == 0x3150)
					result = result+"o";

				else if (word == 0x3151)
					result = result+"i";

				else if (word == 0x3152)
					result = result+"O";

				else if (word == 0x3153)
					result = result+"j";

				else if (word == 0x3154)
					result = result+"p";

				else if (word == 0x3155)
					result = result+"u";

				else if (word == 0x3156)
					result = result+"P";

				else if (word == 0x3157)
					result = result+"h";

				else if (word == 0x3158)
					result = result+"hk";

				else if (word == 0x3159)
					result = result+"ho";

				else if (word == 0x315a)
					result = result+"hl";

				else if (word == 0x315b)
					result = result+"y";

				else if (word == 0x315c)
					result = result+"n";

				else if (word == 0x315d)
					result = result+"nj";

				else if (word == 0x315e)
					result = result+"np";

				else if (word == 0x315f)
					result = result+"nl";

				else if (word == 0x3160)
					result = result+"b";

				else if (word == 0x3161)
					result = result+"m";

				else if (word == 0x3162)
					result = result+"ml";

				else if (word == 0x3163)
					result = result+"l";
			}
			else
				result = result+word;
		}

		return 	result;
	}
}
