/**
 * Stores a type code and derives its length: 1 for codes 0, 3-5, 8, 15; 2 for 1, 2, 9-12;
 * otherwise 4.
 */
public class FieldType
{
	public byte type;
	public short length;
	public byte group;
	public byte sign;
	public byte x;
	public byte y;

	public FieldType(int t)
	{
		type = (byte) t;

		switch (t)
		{
		case 0:
		case 3:
		case 4:
		case 5:
		case 8:
		case 15:
			length = 1;
			break;
		case 1:
		case 2:
		case 9:
		case 10:
		case 11:
		case 12:
			length = 2;
			break;
		default:
			length = 4;
			break;
		}
	}
}
