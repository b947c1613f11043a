/*
 * Background thread that programs a firmware image into the device's EEPROM page by page, verifies
 * it, then patches DTF page 0 and resets the device. Each 512-byte page is written in a fixed
 * order: read the page into the device buffer, fill the buffer in chunks of up to 26 bytes, then
 * write the page back. Verification reads each page again and compares the buffer with the image
 * byte for byte. Any command that fails or throws stops the thread with error code 2100 or 2101
 * and zero progress. Success ends at 100% with code 0.
 */
package RalreVan;

public class OLoggerUF512$OFirmware extends Thread
{
	byte[] firmware;

	OMessenger messenger;

	private final OLoggerUF512 owner;

	public OLoggerUF512$OFirmware(OLoggerUF512 owner, OMessenger messenger, byte[] firmware)
	{
		this.owner = owner;
		this.messenger = messenger;
		this.firmware = firmware;
	}

	public void run()
	{
		// Progress spans two passes over the image: writing covers the first half and verifying
		// covers the second. A 1024-byte image reports 512 / 2048 = 25% after writing page 512 and
		// 1536 / 2048 = 75% while verifying it.
		int totalLength = 2 * firmware.length;

		// Firmware image must start with the 0xB6 0xC3 signature
		if ((firmware[0] == (byte) 0xB6) && (firmware[1] == (byte) 0xC3)) 
		{
			try
			{
				int firmwareBytesWritten = 0;
				// Each pass handles the 512-byte page at offset i. firmwareBytesWritten counts
				// across pages, and the inner loop stops it at the end of the current page.
				for (int i = 0; i < firmware.length; i += 512)
				{
					try
					{
						if (!owner.executeEEPROM_PAGE_READCommand(i))
						{
							owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending EEPROM_PAGE_READ command");
							messenger.setErrorCode(2100);
							messenger.setPercentComplete(0);
							messenger.setTaskComplete();
							return;
						}
					}
					catch (Exception e)
					{
						owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending EEPROM_PAGE_READ command");
						messenger.setErrorCode(2100);
						messenger.setPercentComplete(0);
						messenger.setTaskComplete();
						return;
					}
					// Within one page the image goes out in 26-byte chunks. Nineteen chunks cover
					// bytes 0 to 493, then the last chunk is trimmed to 512 - 494 = 18 bytes, or
					// to what is left of the image if that ends sooner.
					while ((firmwareBytesWritten < i + 512) && (firmwareBytesWritten < firmware.length))
					{
						int dataSize = 26;
						if ((firmwareBytesWritten + 26 < firmware.length) && (firmwareBytesWritten + 26 < i + 512))
							dataSize = 26;
						else
							dataSize = Math.min(firmware.length - firmwareBytesWritten, i + 512 - firmwareBytesWritten);
						try
						{
							// Passes firmwareBytesWritten - i, the position within the current
							// page, together with firmwareBytesWritten, the position in the image,
							// so both stay aligned for every chunk.
							if (!owner.executeBUFFER_WRITECommand(firmwareBytesWritten - i, firmwareBytesWritten, dataSize, firmware))
							{
								owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending BUFFER_WRITE command");
								messenger.setErrorCode(2100);
								messenger.setPercentComplete(0);
								messenger.setTaskComplete();
								return;
							}
						}
						catch (Exception e)
						{
							owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending WRITE command");
							messenger.setErrorCode(2100);
							messenger.setPercentComplete(0);
							messenger.setTaskComplete();
							return;
						}
						firmwareBytesWritten += dataSize;
					}
					try
					{
						// The page is written only after its whole buffer has been filled.
						if (!owner.executeEEPROM_PAGE_WRITECommand(i))
						{
							owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending EEPROM_PAGE_WRITE command");
							messenger.setErrorCode(2100);
							messenger.setPercentComplete(0);
							messenger.setTaskComplete();
							return;
						}
					}
					catch (Exception e)
					{
						owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending EEPROM_PAGE_WRITE command");
						messenger.setErrorCode(2100);
						messenger.setPercentComplete(0);
						messenger.setTaskComplete();
						return;
					}
					messenger.setPercentComplete((int) ((double) i / totalLength * 100.0));
				}
				int firmwareBytesRead = 0;
				for (int i = 0; i < firmware.length; i += 512)
				{
					try
					{
						if (!owner.executeEEPROM_PAGE_READCommand(i))
						{
							owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending EEPROM_PAGE_READ command");
							messenger.setErrorCode(2101);
							messenger.setPercentComplete(0);
							messenger.setTaskComplete();
							return;
						}
					}
					catch (Exception e)
					{
						owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending EEPROM_PAGE_READ command");
						messenger.setErrorCode(2101);
						messenger.setPercentComplete(0);
						messenger.setTaskComplete();
						return;
					}
					if (firmwareBytesRead >= firmware.length)
						break;
					// The last page may be short: a 1300-byte image verifies 512, then 512, then
					// 1300 - 1024 = 276 bytes.
					int sizeToWrite = 0;
					if (firmwareBytesRead + 512 < firmware.length)
						sizeToWrite = 512;
					else
						sizeToWrite = firmware.length - firmwareBytesRead;
					try
					{
						if (!owner.executeBUFFER_READCommand())
						{
							owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending BUFFER_READ command");
							messenger.setErrorCode(2101);
							messenger.setPercentComplete(0);
							messenger.setTaskComplete();
							return;
						}
					}
					catch (Exception e)
					{
						owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending BUFFER_READ command");
						messenger.setErrorCode(2101);
						messenger.setPercentComplete(0);
						messenger.setTaskComplete();
						return;
					}
					// The image is compared against the owner's response buffer as filled by
					// BUFFER_READ. A single differing byte marks the whole read bad.
					boolean goodRead = true;
					for (int z = 0; z < sizeToWrite; ++z)
					{
						if (firmware[(firmwareBytesRead + z)] != owner.m_byResponse[z])
							goodRead = false;
					}
					if (!goodRead)
					{
						// This is thrown rather than returned, so the outer catch reports code
						// 2100 and prints "Firmware not upgraded".
						throw new OException(3, 2101, OMessageLibrary.getMessage(2101));
					}

					firmwareBytesRead += sizeToWrite;
					messenger.setPercentComplete((int) (((double) i + firmware.length) / totalLength * 100.0));
				}
				owner.getOnsetSystem().writeLoggingMessage("Firmware program written...");
				try
				{
					// After verification, DTF page 0 goes through the same read, buffer patch and
					// write sequence as the firmware pages, with its first four bytes overwritten
					// by zeros.
					if (!owner.executeDTF_PAGE_READCommand(0L))
					{
						owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending DTF_PAGE_READ command");
						messenger.setErrorCode(2101);
						messenger.setPercentComplete(0);
						messenger.setTaskComplete();
						return;
					}
				}
				catch (Exception e)
				{
					owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending DTF_PAGE_READ command");
					messenger.setErrorCode(2101);
					messenger.setPercentComplete(0);
					messenger.setTaskComplete();
					return;
				}
				try
				{
					byte[] programmingCodeBuffer = { 0, 0, 0, 0 };
					int programingCode = 0;
					if (!owner.executeBUFFER_WRITECommand(programingCode, 0, 4, programmingCodeBuffer))
					{
						owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending BUFFER_WRITE command");
						messenger.setErrorCode(2100);
						messenger.setPercentComplete(0);
						messenger.setTaskComplete();
						return;
					}
				}
				catch (Exception e)
				{
					owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending WRITE command");
					messenger.setErrorCode(2100);
					messenger.setPercentComplete(0);
					messenger.setTaskComplete();
					return;
				}
				try
				{
					if (!owner.executeDTF_PAGE_WRITECommand(0L))
					{
						owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending DTF_PAGE_WRITE command");
						messenger.setErrorCode(2101);
						messenger.setPercentComplete(0);
						messenger.setTaskComplete();
						return;
					}
				}
				catch (Exception e)
				{
					owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Error sending DTF_PAGE_WRITE command");
					messenger.setErrorCode(2101);
					messenger.setPercentComplete(0);
					messenger.setTaskComplete();
					return;
				}
				try
				{
					// Reset is the last device command. If it fails, code 2101 is still reported,
					// but no log line is written.
					owner.executeRESETCommand();
				}
				catch (Exception e)
				{
					messenger.setErrorCode(2101);
					messenger.setPercentComplete(0);
					messenger.setTaskComplete();
					return;
				}
				messenger.setErrorCode(0);
				messenger.setPercentComplete(100);
				messenger.setTaskComplete();
			}
			catch (Exception e)
			{
				// Reached by a verify mismatch and by any exception that no inner handler catches.
				System.out.println("Firmware not upgraded");
				messenger.setErrorCode(2100);
				messenger.setPercentComplete(0);
				messenger.setTaskComplete();
			}
		}
		else
		{
			// An image without the signature is rejected with code 2102 before any device command
			// is sent.
			owner.getOnsetSystem().writeLoggingMessage("FIRMWARE - Invalid firmware hex file");
			messenger.setErrorCode(2102);
			messenger.setPercentComplete(0);
			messenger.setTaskComplete();
		}
	}
}
