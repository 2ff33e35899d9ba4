/*
 * Converts between integers and little-endian byte arrays, and copies byte ranges. bytesToLong and
 * longToBytes walk the bytes lowest first, multiplying or dividing by 256. longToBytesWithReverse
 * reverses that output to put the most significant byte first. int2byte and byte2int are fixed
 * four-byte forms of the same low-first layout.
 */
package cn.nornemex.msa.util;

public class ByteUtil
{

	
	/**
	 * Copies byte_Src[src_StartIndex..src_EndIndex] inclusive into byte_Dest starting at
	 * dest_StartIndex, and returns byte_Dest itself. Any exception, such as an index out of range,
	 * ends the copy, and the array is returned with whatever was copied so far.
	 */
	public static byte[] BytesCopy(byte[] byte_Src,byte[] byte_Dest,int src_StartIndex,int src_EndIndex,int dest_StartIndex)
	{
	 try{
		 
		 for(int i=src_StartIndex, j=0 ;i<=src_EndIndex;i++,j++)
		 {
			 byte_Dest[dest_StartIndex+j] = byte_Src[i];
		 }
		 
		 return byte_Dest;
	 }catch(Exception ex){
		return byte_Dest;
	 }
	 	
	}
	
	/**
	 * Reads the first len bytes as an unsigned little-endian number: {0x34, 0x12} with len 2 gives
	 * 0x34*1 + 0x12*256 = 4660.
	 */
	public static long bytesToLong(byte[] bytes , int len)
	{
		long l = 0;
		long dwPower = 1;
		for(int i = 0; i < len; i++)
		{
			l += toInt(bytes[i]) * dwPower;
			dwPower*=256;
		}
		return l;
	}
    /**
     * 有符号byte转为0~255的无符号值
     * @param in
     * @return
     */
	public  static  int toInt(byte in)
	{
		int i = in;
		// Byte -1 (0xFF) becomes -1+256 = 255; non-negative values pass through unchanged.
		return (i<0)? i+256:i;
	}
	

	/**
	 * !取intel格式,不是高低的网络次序
	 * @param res
	 * @return
	 */
	public  static byte[] int2byte(int res)
	{
		 // 0x12345678 yields {0x78, 0x56, 0x34, 0x12}, and byte2int turns that array back into the
		 // same int.
		 byte[] targets = new byte[4];

		 targets[0] = (byte) (res & 0xff);// 最低位 
		 targets[1] = (byte) ((res >> 8) & 0xff);// 次低位 
		 targets[2] = (byte) ((res >> 16) & 0xff);// 次高位 
		 targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。 

		 return targets; 
		 } 

		 /**
		 *byte[]转int !intel格式,不是高低的网络次序
		 *@param res 
		 *@return 
		 */ 
		 public static int byte2int(byte[] res) 
		 { 
		 // 一个byte数据左移24位变成0xaa000000，再右移8位变成0x00aa0000 

		 int targets = (res[0] & 0xff) | ((res[1] << 8) & 0xff00) // | 表示按位或 
		 | ((res[2] << 24) >>> 8) | (res[3] << 24); 
		 
		 // res needs at least four bytes. The shift pair on res[2] places it in bits 16–23 without
		 // sign bits, and res[3] << 24 drops res[3]'s sign-extended upper bits so only its 8 bits
		 // land on top.
		 return targets; 
		 
		 } 
	
	/**
	 * Builds len bytes lowest first using %256 and /256, so 300 with len 2 gives {44, 1}; any
	 * higher bytes beyond len are dropped.
	 */
	public static byte[] longToBytes(long l , int len)
	{
		byte[] tmpbyte = new byte[len];
		for(int i =0; i<len;i++)
		{
			tmpbyte[i] =(byte)(l % 256);
			l = (l - l%256)/256;
		}
		return tmpbyte;
	}
	
	/**
	 * Gives longToBytes' output in reverse order, most significant byte first: 300 with len 2
	 * gives {1, 44}.
	 */
	public static byte[] longToBytesWithReverse(long l , int len)
	{
		byte[] tmpbyte = longToBytes(l, len);
		byte[] reverseByte = new byte[tmpbyte.length];
		
		int index=0;
		for(int i =tmpbyte.length-1; i>=0;i--)
		{
			reverseByte[index++]=tmpbyte[i];
		}
		return reverseByte;
	}
	
}
