public class UnitType
{
	// type id
	public byte typeId;
	
	// price of the unit
	public int price;
	
	// speed multiplier
	public byte speed;
	
	// base health
	public byte maxHp;
	
	// base attack
	public byte attack;
	
	// base defense
	public byte defense;
	
	
	
	// constructor
	public UnitType( byte id, int cost )
	{
		typeId = id;
		price = cost;
		
		// set defaults based on id
		switch ( id )
		{
			// only ids 20, 22 and 24 set stats, and other ids keep 0. The stats are bytes, so each
			// must stay within 127.
			case 20:
			{
				speed = 2;
				maxHp = 30;
				attack = 30;
				defense = 10;
				break;
			}
			
			case 22:
			{
				speed = 1;
				maxHp = 30;
				attack = 20;
				defense = 40;
				break;
			}
			
			case 24:
			{
				speed = 10;
				maxHp = 120;
				attack = 50;
				defense = 0;
				break;
			}
		}
	}
	
}
