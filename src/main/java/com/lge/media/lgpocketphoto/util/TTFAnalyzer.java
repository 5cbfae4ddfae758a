/*
 * Reads a TrueType font file and returns its full font name from the name table, or null.
 * getTtfFontName checks the header, walks the table directory to the name table, loads that table
 * and scans its records for name ID 4, decoding each match by platform. The small readers take
 * big-endian values from the shared RandomAccessFile, so calls must follow the file layout in
 * order; getWord reads the same format from the loaded array.
 */
package com.lge.media.lgpocketphoto.util;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

class TTFAnalyzer
{
	private RandomAccessFile m_file = null;

	public String getTtfFontName(String fontFilename)
	{
		String fontName = null;
		Log.d("FontTrace", "======================================================================================");
		Log.d("FontTrace", "FontFileName: " + fontFilename);
		try
		{
			// Any exception, such as an unreadable file or an offset past the array, ends in the
			// empty catch, and the method returns whatever name it found so far, possibly null.
			m_file = new RandomAccessFile(fontFilename, "r");

			int fileVersion = readDword();
			
			// Only these two version values are parsed; any other header leaves fontName null.
			if (fileVersion == 0x74727565/*'true'*/ || fileVersion == 0x00010000L)
			{
				int numTables = readWord();
				/* searchRange */readWord();
				/* entrySelector */readWord();
				/* rangeShift */readWord();
				
				Log.d("FontTrace", "NumOfTable: " + numTables);
				
				// Each directory entry is 16 bytes, read as tag, checksum, offset and length, so
				// the file pointer lands on the next entry.
				for (int ii=0; ii<numTables; ii++)
				{
					String tag = readTag();
					/* checkSum */readDword();
					int offset = readDword();
					int length = readDword();
					
					if (tag.equals("name"))
					{
						byte[] table = new byte[length];
						// Seeking away leaves the directory position behind, which is why the loop
						// breaks after this table rather than reading more entries.
						m_file.seek(offset);
						read(table);
						
						// Name table header: format at 0, record count at 2, string storage offset
						// at 4, all relative to the table start.
						int m_numNameRecords = getWord(table, 2);
						int m_posStringStorage = getWord(table, 4);

						for (int jj=0; jj<m_numNameRecords; jj++)
						{
							// Records are 12 bytes starting at 6, so record 2 sits at 6 + 2 * 12 =
							// 30, holding platform, encoding, language, name ID, length and offset
							// as consecutive words.
							int m_osfProperties = 6+jj*12;
							int platformId = getWord(table, m_osfProperties);
							int encodingId = getWord(table, m_osfProperties+2);							
							int languageId = getWord(table, m_osfProperties+4);
							int nameId = getWord(table, m_osfProperties+6);
							
							if (nameId==4) //Full name
							{
								switch(platformId)
								{
									case 0: Log.d("FontTrace", "Apple Unicode"); break;
									case 1: Log.d("FontTrace", "Macintosh"); break;
									case 2: Log.d("FontTrace", "ISO"); break;
									case 3: Log.d("FontTrace", "Microsoft"); break;
								}
								
								switch(encodingId)
								{
									case 0: Log.d("FontTrace", "> Undefined"); break;
									case 1: Log.d("FontTrace", "> Defined"); break;
								}
								
								Log.d("FontTrace", "> LanguageID: " + String.format("0x%04x", languageId));
								
								int length_of_string = getWord(table, m_osfProperties+8);
								
								// Example: string storage at 78 and a record offset of 10 give the
								// string at 88 within the table.
								int offset_of_string = m_posStringStorage + getWord(table, m_osfProperties+10);
								
								// Strings that would run past the table are skipped; each decoded
								// match replaces fontName, so a later record wins.
								if (offset_of_string>= 0 && offset_of_string+length_of_string < table.length)
								{
									if (platformId == 0) //Apple, Unicode
									{
										// Java's UTF-16 decoder reads big-endian when no
										// byte-order mark is present, matching how the font stores
										// these strings.
										fontName = new String(table, offset_of_string, length_of_string, "UTF-16");
									}
									else if (platformId == 1) //Macintosh
									{
										fontName = new String(table, offset_of_string, length_of_string, "UTF-8");
									}
									else if	(platformId == 3 && (languageId==0x0412 || languageId==0x0409)) //Windows, Korean or English
									{
										fontName = new String(table, offset_of_string, length_of_string, "UTF-16");
									}
									
									Log.d("FontTrace", "> Name: " + fontName);
								}
							}
						}
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return fontName;
	}
	
	private int readByte() throws IOException
	{
		// Masks to 0 to 255 so the shifts in readWord and readDword build unsigned values.
		int value = (m_file.read() & 0x000000ff);
		return value;
	}
	
	private int readWord() throws IOException
	{
		int b1, b2;

		b1 = readByte();
		b2 = readByte();
		// Big-endian: bytes 0x01 and 0x02 give 0x0102, which is 258.
		return (b1<<8 | b2);
	}
	
	private String readTag() throws IOException
	{
		int b1, b2, b3, b4;
		b1 = readByte();
		b2 = readByte();
		b3 = readByte();
		b4 = readByte();
		// Each byte maps to one char, so a four-byte tag compares directly with a string such as
		// "name".
		String c1 = Character.toString ((char)b1);
		String c2 = Character.toString ((char)b2);
		String c3 = Character.toString ((char)b3);
		String c4 = Character.toString ((char)b4);
		
		String temp = "";
		temp += c1;
		temp += c2;
		temp += c3;
		temp += c4;

		return temp;
	}	
	
	private int readDword() throws IOException
	{
		int b1, b2, b3, b4;

		b1 = readByte();
		b2 = readByte();
		b3 = readByte();
		b4 = readByte();
		// Big-endian 32-bit value; a first byte of 0x80 or more gives a negative int.
		return (b1<<24 | b2<<16 | b3<<8 | b4);
	}

	private int readDword(byte[] array, int offset) throws IOException
	{
		int b1, b2, b3, b4;

		b1 = array[offset] & 0x000000ff;
		b2 = array[offset+1] & 0x000000ff;
		b3 = array[offset+2] & 0x000000ff;
		b4 = array[offset+3] & 0x000000ff;
		return (b1<<24 | b2<<16 | b3<<8 | b4);
	}
	
	private void read(byte[] array) throws IOException
	{
		// A short read throws, which ends parsing through the caller's catch.
		if (m_file.read(array) != array.length)
		{
			throw new IOException();
		}
	}
	
	private int getWord(byte[] array, int offset)
	{
		// Same big-endian read as readWord, but from the loaded table; an offset past the array
		// end throws and is caught in getTtfFontName.
		int value = ((array[offset] & 0x000000ff)<<8) | (array[offset+1] &0x000000ff);
		return value;
	}
}
